/*
 * Keeps the UI texts as plain string fields plus a few name arrays, and replaces the whole set
 * whenever the language changes. setLanguage maps the name to index 0 or 1 of languages and stores
 * that entry in language. It then runs setEnglishTexts or setGermanTexts to assign the texts and
 * clone the view, action and field-name tables, and finally points the three page-name arrays at
 * the new viewNames. The instance initializer makes the first such call during construction; since
 * setLanguage is an override, a subclass overriding it again would run before that subclass's own
 * field initializers.
 */
package com.cyratia.stracks;

/**
 * The layer that fills the UI texts by language: "English" (the default) or "Deutsch", the two
 * the language settings offer. The text fields of sTracksRoot and sTracksTrack are filled here
 * too, so every layer reads its texts in the language last set.
 */
public abstract class sTracksLanguage extends sTracksTrack {

    /**
     * These are declared here and filled, like the inherited texts, by setEnglishTexts or
     * setGermanTexts; with no initializer, each is null until the instance initializer's
     * setLanguage call runs.
     */
    String animationLabel;
    String autoLabel;
    String autoStartNote;
    String barChartLabel;
    String birthdayLabel;
    String breakLabel;
    String brightnessLabel;
    String buttonsLabel;
    String buttonsTitle;
    String calibrationMessage;
    String calibrationText;
    String calibrationTitle;
    String cancelLabel;
    /**
     * checkBoxLabel is the automatic calibration switch text and belongs with the calibration
     * texts above it.
     */
    String checkBoxLabel;
    String confirmMessage;
    String confirmTitle;
    String continueTrackQuestion;
    String customLayerLabel;
    String dataPagesLabel;
    String dataPagesTitle;
    String defaultsLabel;
    String descriptionLabel;
    String detailText;
    String dialogTitle;
    String discardQuestion;
    String displayTimeoutLabel;
    String distanceAlarmLabel;
    String distanceLabel;
    String doneText;
    String downloadTitle;
    String editCenterLabel;
    String editModeMessage;
    String editModeTitle;
    String editRightLabel;
    String elevationLabel;
    String emptyActionLabel;
    String enterEmailText;
    String exitLabel;
    String fieldsLabel;
    String finishTitle;
    /**
     * The unit labels name their units in the text itself; secondUnitLabel reads the same in both
     * languages.
     */
    String firstUnitLabel;
    String secondUnitLabel;
    /**
     * Going by their texts, gradeLabel is the cadence label and, two lines down, heartRateLabel is
     * the ascent limit; the names are no guide, so go by the assigned strings.
     */
    String gradeLabel;
    String heartLabel;
    String heartRateLabel;
    String highlightLabel;
    String idleStopMessage;
    String indoorMessage;
    String infoMessage;
    String infoTitle;
    String langCheckLabel;
    String languageLabel;
    String lapDistanceLabel;
    String lapTimeLabel;
    String locationJumpText;
    String locationJumpTitle;
    String loginPrompt;
    String logoutPrompt;
    String max1RMLabel;
    /**
     * Ten menu texts, in the same order in both languages: data pages, recording, elevation,
     * sounds, buttons, user data, map, display, language, reset.
     */
    String menuItem1;
    String menuItem2;
    String menuItem3;
    String menuItem4;
    String menuItem5;
    String menuItem6;
    String menuItem7;
    String menuItem8;
    String menuItem9;
    String menuItem10;
    String miscLabel;
    String negativeLabel;
    String newTrackQuestion;
    String noCalibrationTitle;
    /**
     * offLabel is lowercase in both languages.
     */
    String offLabel;
    String okLabel;
    String ownDeviceLabel;
    String pauseStopMessage;
    String positiveLabel;
    /**
     * precisionLabel holds the heart rate limit text.
     */
    String precisionLabel;
    String radioTitle;
    String recordingNote;
    String recordingTitle;
    String resetLabel;
    String runStopMessage;
    String satellitesLabel;
    String searchNameLabel;
    String searchPlaceLabel;
    String searchTitle;
    String settingsLabel;
    String signalsLabel;
    String silentLabel;
    String smallTextSizeLabel;
    String speechLabel;
    /**
     * speedAlarmLabel is the ascent notification in metres, while distanceAlarmLabel above counts
     * in kilometres.
     */
    String speedAlarmLabel;
    String speedLabel;
    String standardWeightLabel;
    String stopTitle;
    String targetWeightLabel;
    String textSizeLabel;
    String timeoutLabel;
    String trackNameLabel;
    String uploadLabel;
    String userDataTitle;
    String volumeLabel;
    /**
     * These hold the account, altitude source, appearance, map and chart-title texts; gpsLabel
     * carries the SRTM switch text and srtmLabel the elevation-data text.
     */
    String accountLabelText;
    String accountTitle;
    String altitudeTitle;
    String appearanceTitle;
    String applyLabel;
    String baroLabel;
    String gpsLabel;
    String filterTitle;
    String iconThemeLabel;
    String idleText;
    String mapTitle;
    String maxZoomLabel;
    String minZoomLabel;
    String radarLabel;
    String sourceLabel;
    String srtmLabel;
    String themeLabel;
    String tracksLabel;
    String waypointLabel;
    String hrTitle;
    String pwrTitle;
    String cadTitle;
    String tempTitle;

    String languageName;

    /** Names of the nine views, in the order of views (three data pages, menu, overview, four charts). */
    String[] viewNames;
    /**
     * None of the three is assigned by the language methods; setLanguage points each at the same
     * array as viewNames.
     */
    String[] pageNames;
    String[] pageTitles;
    String[] dataPageNames;

    /**
     * Each table holds nine names, with index 3 reading Map or Karte; code indexing viewNames gets
     * the same view in either language only while both tables keep one order.
     */
    static final String[] VIEW_NAMES_EN = {
            "Data Page 1", "Data Page 2", "Data Page 3", "Map", "Overview", "Speed Chart", "Elevation Chart",
            "Cadence Chart", "Heart Rate Chart"
    };
    /**
     * German letters are written as Unicode escapes, which the compiler reads as the letters
     * themselves; the same holds in every German string below.
     */
    static final String[] VIEW_NAMES_DE = {
            "Datenseite 1", "Datenseite 2", "Datenseite 3", "Karte", "\u00dcbersicht", "Geschwindigkeit",
            "H\u00f6henprofil", "Trittfrequenz", "Herzfrequenz"
    };
    /** Names of the button actions, indexed by action code (see performButtonAction). */
    static final String[] ACTION_NAMES_EN = {
            "Start/Stop", "Lap/Finish", "Menu", "Layout", "-", "Waypoint", "-", "Tracks", "Bookmarks",
            "Lock Display", "Pause", "Finish/Exit", "Banner", "Indoor", "Page -", "Page +", "(none)"
    };
    /**
     * Each language has 17 names for action codes 0 to 16: code 16 is the (none) entry, and codes
     * 4 and 6 show only "-".
     */
    static final String[] ACTION_NAMES_DE = {
            "Start/Stopp", "Runde/Beenden", "Men\u00fc", "Layout", "-", "Wegpunkt", "-", "Tracks",
            "Lesezeichen", "Anzeige sperren", "Pause", "Beenden", "Banner", "Indoor", "Seite -", "Seite +",
            "(keine)"
    };
    /** Names of the data field types, indexed by field code. */
    static final String[] FIELD_NAMES_EN = {
            "Empty", "Distance", "Moving Time", "Pause Time", "Clock", "Date", "Speed", "Avg Speed",
            "Max Speed", "Altitude", "Altitude (smoothed)", "Altitude (network)", "Grade", "Grade (baro)",
            "Grade (SRTM)", "Latitude", "Longitude", "Accuracy", "Pressure", "Pressure (sea level)",
            "Heading", "Compass", "Heart Rate", "Avg Heart Rate", "Max Heart Rate", "Lap Heart Rate",
            "Battery", "Lap Distance", "Altitude Gain", "Torque", "Power", "Avg Power", "Max Power",
            "Cadence", "Avg Cadence", "Max Cadence", "Lap Time", "Uphill Distance", "Lap Ascent",
            "Lap Speed", "Lap Avg Heart Rate", "Lap Avg Power", "Lap Avg Cadence", "Remote Data",
            "Heart Rate %", "Temperature", "RR Interval", "HRV", "Stress", "Avg Stress", "Recovery",
            "Respiration", "Recovery Time", "Events", "Downhill Distance", "Flat Distance", "Uphill Time",
            "Downhill Time", "Uphill", "Downhill", "GPS Distance", "Sensor Speed", "Odometer",
            "Vertical Speed", "Max Vertical Speed", "Steps", "GPS Speed", "Position", "Vertical Speed 2",
            "Max Vertical Speed 2", "Course Match", "Vertical Speed 3", "Max Vertical Speed 3", "Records",
            "Duration"
    };
    /**
     * Each language has 75 names, codes 0 (Empty) to 74 (Duration); a new field code needs an
     * entry at the same index in both tables, since an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] FIELD_NAMES_DE = {
            "Leer", "Distanz", "Fahrzeit", "Pausenzeit", "Uhrzeit", "Datum", "Geschwindigkeit",
            "\u00d8 Geschw.", "Max. Geschw.", "H\u00f6he", "H\u00f6he (gegl\u00e4ttet)", "H\u00f6he (Netz)",
            "Steigung", "Steigung (Baro)", "Steigung (SRTM)", "Breite", "L\u00e4nge", "Genauigkeit",
            "Luftdruck", "Luftdruck (NN)", "Richtung", "Kompass", "Herzfrequenz", "\u00d8 Herzfrequenz",
            "Max. Herzfrequenz", "Runde Herzfrequenz", "Akku", "Rundendistanz", "H\u00f6henunterschied",
            "Drehmoment", "Leistung", "\u00d8 Leistung", "Max. Leistung", "Trittfrequenz",
            "\u00d8 Trittfrequenz", "Max. Trittfrequenz", "Rundenzeit", "Distanz bergauf", "Runde Anstieg",
            "Runde Geschw.", "Runde \u00d8 Herzfrequenz", "Runde \u00d8 Leistung",
            "Runde \u00d8 Trittfrequenz", "Ferndaten", "Herzfrequenz %", "Temperatur", "RR-Intervall", "HRV",
            "Stress", "\u00d8 Stress", "Erholung", "Atmung", "Erholungszeit", "Ereignisse", "Distanz bergab",
            "Distanz flach", "Zeit bergauf", "Zeit bergab", "Bergauf", "Bergab", "GPS-Distanz",
            "Sensor-Geschw.", "Gesamtkilometer", "Vertikalgeschw.", "Max. Vertikalgeschw.", "Schritte",
            "GPS-Geschw.", "Position", "Vertikalgeschw. 2", "Max. Vertikalgeschw. 2", "Streckentreue",
            "Vertikalgeschw. 3", "Max. Vertikalgeschw. 3", "Datens\u00e4tze", "Dauer"
    };

    {
        // Texts are in place from the start; loadConfig sets the saved language later.
        setLanguage(defaultLanguage);
    }

    /**
     * Selects the texts of a language by its name; any name but "Deutsch" gives English.
     */
    @Override
    public void setLanguage(String name) {
        // Only a name equal to languages[1] gives index 1; for any other string, or null, equals
        // returns false and index 0 is used.
        final int index = languages[1].equals(name) ? 1 : 0;
        // The stored language is the table entry, not the argument, so an unknown name is kept as
        // languages[0] and later equals checks see a known name.
        language = languages[index];
        // Each call reassigns every text of the chosen language, so calling it again with the same
        // name only refreshes the arrays with new clones.
        if (index == 1)
            setGermanTexts();
        else
            setEnglishTexts();
        // The three page arrays and viewNames are then one array object: a write through any of
        // them shows in all four, but never reaches VIEW_NAMES_EN or VIEW_NAMES_DE.
        pageNames = viewNames;
        pageTitles = viewNames;
        dataPageNames = viewNames;
    }

    /**
     * The text of a resource id in the current language; ids with no text here give their
     * resource name.
     */
    public String getResourceText(int resId) {
        // A single hardcoded id has its own text; every other id falls back to its resource entry
        // name.
        switch (resId) {
        case 2131099795:
            // This check compares with the literal "Deutsch" rather than languages[1], so the two
            // agree only while languages[1] holds that string.
            return language.equals("Deutsch") ? "Absturztest" : "Crash Test";
        default:
            // For an id the resources do not know, getResourceEntryName throws
            // Resources.NotFoundException instead of returning a name.
            return getResources().getResourceEntryName(resId);
        }
    }

    /**
     * Assigns the text fields of this class and the inherited ones; setGermanTexts must assign the
     * same set, or a field one of them skips keeps the previous language's text after a switch.
     */
    private void setEnglishTexts() {
        // From here to batteryText, and the group, login, import, resume and GPS texts after it,
        // the fields are not declared in this class; only their values come from here.
        saveText = "Save";
        titleText = "Title";
        subtitleText = "Subtitle";
        cancelText = "Cancel";
        headerText = "Header";
        okText = "OK";
        yesText = "Yes";
        noText = "No";
        colorText = "Color";
        distanceText = "Distance";
        progressText = "Progress";
        cadenceText = "Cadence";
        powerText = "Power";
        temperatureText = "Temperature";
        photoText = "Photo";
        timeText = "Time";
        trackText = "Track";
        batteryText = "Battery";
        // The group labels are separate from texts with the same words, such as distanceText and
        // elevationLabel, so each must be edited on its own.
        firstGroupLabel = "Distance";
        secondGroupLabel = "Time";
        thirdGroupLabel = "Speed";
        fourthGroupLabel = "Elevation";
        fifthGroupLabel = "Position";
        sixthGroupLabel = "Heart Rate";
        seventhGroupLabel = "Power and Cadence";
        eighthGroupLabel = "Sensors";
        ninthGroupLabel = "Other";
        fieldMenuTitle = "Data Field";
        loggedInText = "Logged in";
        notLoggedInText = "Not logged in";
        loginText = "Log in";
        logoutText = "Log out";
        importTitle = "Import Track";
        resumeTitle = "Resume Track";
        noGpsTitle = "No GPS";
        noGpsText = "No GPS signal yet.";
        // The text decides what each label shows: animationLabel reads Courses, and buttonsLabel
        // further down reads Waypoints.
        animationLabel = "Courses";
        autoLabel = "Auto";
        autoStartNote = "Recording starts automatically.";
        barChartLabel = "Up / Down";
        birthdayLabel = "Birthday";
        breakLabel = "Break";
        brightnessLabel = "Brightness";
        buttonsLabel = "Waypoints";
        buttonsTitle = "Buttons";
        calibrationMessage = "Enter the current elevation.";
        calibrationText = "Elevation (m)";
        calibrationTitle = "Calibration";
        cancelLabel = "Cancel";
        checkBoxLabel = "Calibrate automatically";
        confirmMessage = "Lock the display?";
        confirmTitle = "Confirm";
        continueTrackQuestion = "Continue the track";
        customLayerLabel = "Custom Layer";
        dataPagesLabel = "Data Pages";
        dataPagesTitle = "Data Pages";
        defaultsLabel = "Defaults";
        descriptionLabel = "Description";
        detailText = "Save as waypoint";
        dialogTitle = "Settings";
        discardQuestion = "Discard the track?";
        displayTimeoutLabel = "Display Timeout";
        distanceAlarmLabel = "Distance Notification (km)";
        distanceLabel = "Distance";
        doneText = "Done.";
        downloadTitle = "Download";
        editCenterLabel = "Edit";
        editModeMessage = "Edit mode: long-press a field to change it.";
        editModeTitle = "Edit";
        editRightLabel = "Done";
        elevationLabel = "Elevation";
        emptyActionLabel = "(none)";
        enterEmailText = "Please enter your e-mail address.";
        // exitLabel and highlightLabel carry the same settings text as dialogTitle and
        // settingsLabel; these are four separate fields, each assigned on its own.
        exitLabel = "Settings";
        fieldsLabel = "Fields";
        finishTitle = "Finish Track";
        firstUnitLabel = "Metric (km, m)";
        secondUnitLabel = "Imperial (mi, ft)";
        gradeLabel = "Cadence";
        heartLabel = "Heart Rate";
        heartRateLabel = "Ascent Limit";
        highlightLabel = "Settings";
        // The three exit questions match the recording state named in their text: idle, paused or
        // running.
        idleStopMessage = "Exit sTracks?";
        indoorMessage = "Indoor recording without GPS.";
        infoMessage = "sTracks records your tours.";
        infoTitle = "Info";
        langCheckLabel = "Use system language";
        languageLabel = "Language";
        lapDistanceLabel = "Lap Distance";
        lapTimeLabel = "Lap Time";
        locationJumpText = "The location jumped.";
        locationJumpTitle = "Location Jump";
        loginPrompt = "Please log in.";
        logoutPrompt = "You are logged in.";
        max1RMLabel = "Max 1RM";
        menuItem1 = "Data Pages";
        menuItem2 = "Recording";
        menuItem3 = "Elevation";
        menuItem4 = "Sounds";
        menuItem5 = "Buttons";
        menuItem6 = "User Data";
        menuItem7 = "Map";
        menuItem8 = "Display";
        menuItem9 = "Language";
        menuItem10 = "Reset";
        miscLabel = "Miscellaneous";
        negativeLabel = "Cancel";
        newTrackQuestion = "Start a new track";
        noCalibrationTitle = "No calibration data.";
        offLabel = "off";
        okLabel = "OK";
        ownDeviceLabel = "This Device";
        pauseStopMessage = "The recording is paused. Exit sTracks?";
        positiveLabel = "OK";
        precisionLabel = "Heart Rate Limit";
        radioTitle = "Radio";
        recordingNote = "A recording is running.";
        recordingTitle = "Recording";
        resetLabel = "Reset";
        runStopMessage = "A recording is running. Exit sTracks?";
        satellitesLabel = "Satellites";
        searchNameLabel = "Name";
        searchPlaceLabel = "Place";
        searchTitle = "Search Place";
        settingsLabel = "Settings";
        signalsLabel = "Signals";
        silentLabel = "Silent";
        smallTextSizeLabel = "Small Text";
        speechLabel = "Speech";
        speedAlarmLabel = "Ascent Notification (m)";
        // speedLabel keeps the plain speed text, unlike speedAlarmLabel above it.
        speedLabel = "Speed";
        standardWeightLabel = "Weight (kg)";
        stopTitle = "Exit";
        targetWeightLabel = "Target Weight (kg)";
        textSizeLabel = "Text Size";
        timeoutLabel = "Timeout";
        trackNameLabel = "Track Name";
        uploadLabel = "Upload";
        userDataTitle = "User Data";
        volumeLabel = "Volume";
        accountLabelText = "Account";
        accountTitle = "Log in";
        altitudeTitle = "Altitude";
        appearanceTitle = "Appearance";
        applyLabel = "Apply";
        baroLabel = "Use barometer";
        gpsLabel = "Use SRTM elevation";
        filterTitle = "Filter";
        iconThemeLabel = "Icons";
        // idleText is the not-connected status text.
        idleText = "Not connected";
        mapTitle = "Map";
        maxZoomLabel = "Max. Zoom";
        minZoomLabel = "Min. Zoom";
        radarLabel = "Rain radar";
        sourceLabel = "Map Source";
        srtmLabel = "Elevation data";
        themeLabel = "Theme";
        tracksLabel = "Show track";
        waypointLabel = "Show waypoints";
        // The four chart titles repeat words also held in heartLabel, powerText, cadenceText and
        // temperatureText, yet they are separate fields.
        hrTitle = "Heart Rate";
        pwrTitle = "Power";
        cadTitle = "Cadence";
        tempTitle = "Temperature";
        // Each call clones the static tables, so these fields never share an array with them, and
        // a write through viewNames, buttonNames or messages leaves the tables as they are.
        viewNames = VIEW_NAMES_EN.clone();
        buttonNames = ACTION_NAMES_EN.clone();
        // messages receives the field-type names, so it is indexed by field code, 0 to 74.
        messages = FIELD_NAMES_EN.clone();
    }

    /**
     * Mirrors setEnglishTexts field for field and in the same order, so a skipped field is easy to
     * spot by comparing the two lists.
     */
    private void setGermanTexts() {
        saveText = "Speichern";
        titleText = "Titel";
        subtitleText = "Untertitel";
        cancelText = "Abbrechen";
        headerText = "Kopfzeile";
        okText = "OK";
        yesText = "Ja";
        noText = "Nein";
        colorText = "Farbe";
        distanceText = "Distanz";
        progressText = "Fortschritt";
        cadenceText = "Trittfrequenz";
        powerText = "Leistung";
        temperatureText = "Temperatur";
        photoText = "Foto";
        timeText = "Zeit";
        trackText = "Track";
        batteryText = "Akku";
        firstGroupLabel = "Distanz";
        secondGroupLabel = "Zeit";
        thirdGroupLabel = "Geschwindigkeit";
        fourthGroupLabel = "H\u00f6he";
        fifthGroupLabel = "Position";
        sixthGroupLabel = "Herzfrequenz";
        seventhGroupLabel = "Leistung und Trittfrequenz";
        eighthGroupLabel = "Sensoren";
        ninthGroupLabel = "Sonstiges";
        fieldMenuTitle = "Datenfeld";
        loggedInText = "Angemeldet";
        notLoggedInText = "Nicht angemeldet";
        loginText = "Anmelden";
        logoutText = "Abmelden";
        importTitle = "Track importieren";
        resumeTitle = "Track fortsetzen";
        noGpsTitle = "Kein GPS";
        noGpsText = "Noch kein GPS-Signal.";
        // The German texts keep the same pairing of field and meaning as the English ones:
        // animationLabel holds the word for courses, gradeLabel the word for cadence.
        animationLabel = "Strecken";
        autoLabel = "Auto";
        autoStartNote = "Die Aufzeichnung startet automatisch.";
        barChartLabel = "Auf / Ab";
        birthdayLabel = "Geburtstag";
        breakLabel = "Pause";
        brightnessLabel = "Helligkeit";
        buttonsLabel = "Wegpunkte";
        buttonsTitle = "Tasten";
        calibrationMessage = "Aktuelle H\u00f6he eingeben.";
        calibrationText = "H\u00f6he (m)";
        calibrationTitle = "Kalibrierung";
        cancelLabel = "Abbrechen";
        checkBoxLabel = "Automatisch kalibrieren";
        confirmMessage = "Anzeige sperren?";
        confirmTitle = "Best\u00e4tigen";
        continueTrackQuestion = "Track fortsetzen";
        customLayerLabel = "Eigene Ebene";
        dataPagesLabel = "Datenseiten";
        dataPagesTitle = "Datenseiten";
        defaultsLabel = "Standard";
        descriptionLabel = "Beschreibung";
        detailText = "Als Wegpunkt speichern";
        dialogTitle = "Einstellungen";
        discardQuestion = "Track verwerfen?";
        displayTimeoutLabel = "Display-Timeout";
        distanceAlarmLabel = "Distanzansage (km)";
        distanceLabel = "Distanz";
        doneText = "Erledigt.";
        downloadTitle = "Herunterladen";
        editCenterLabel = "Bearbeiten";
        editModeMessage = "Bearbeitungsmodus: Feld lange dr\u00fccken, um es zu \u00e4ndern.";
        editModeTitle = "Bearbeiten";
        editRightLabel = "Fertig";
        elevationLabel = "H\u00f6he";
        emptyActionLabel = "(keine)";
        enterEmailText = "Bitte E-Mail-Adresse eingeben.";
        exitLabel = "Einstellungen";
        fieldsLabel = "Felder";
        finishTitle = "Track beenden";
        firstUnitLabel = "Metrisch (km, m)";
        // Only the first unit label's wording changes; the imperial label is identical in both
        // languages.
        secondUnitLabel = "Imperial (mi, ft)";
        gradeLabel = "Trittfrequenz";
        heartLabel = "Herzfrequenz";
        heartRateLabel = "Aufstiegslimit";
        highlightLabel = "Einstellungen";
        idleStopMessage = "sTracks beenden?";
        indoorMessage = "Indoor-Aufzeichnung ohne GPS.";
        infoMessage = "sTracks zeichnet Ihre Touren auf.";
        infoTitle = "Info";
        langCheckLabel = "Systemsprache verwenden";
        languageLabel = "Sprache";
        lapDistanceLabel = "Rundendistanz";
        lapTimeLabel = "Rundenzeit";
        locationJumpText = "Der Standort ist gesprungen.";
        locationJumpTitle = "Standortsprung";
        loginPrompt = "Bitte anmelden.";
        logoutPrompt = "Sie sind angemeldet.";
        // Texts that read the same in both languages, such as Max 1RM, OK, Auto, Info and the zoom
        // labels, are still assigned here, so no field relies on the other method having run.
        max1RMLabel = "Max 1RM";
        menuItem1 = "Datenseiten";
        menuItem2 = "Aufzeichnung";
        menuItem3 = "H\u00f6he";
        menuItem4 = "T\u00f6ne";
        menuItem5 = "Tasten";
        menuItem6 = "Benutzerdaten";
        menuItem7 = "Karte";
        menuItem8 = "Anzeige";
        menuItem9 = "Sprache";
        menuItem10 = "Zur\u00fccksetzen";
        miscLabel = "Sonstiges";
        negativeLabel = "Abbrechen";
        newTrackQuestion = "Neuen Track starten";
        noCalibrationTitle = "Keine Kalibrierdaten.";
        offLabel = "aus";
        okLabel = "OK";
        ownDeviceLabel = "Dieses Ger\u00e4t";
        pauseStopMessage = "Die Aufzeichnung ist pausiert. sTracks beenden?";
        positiveLabel = "OK";
        precisionLabel = "Herzfrequenzlimit";
        radioTitle = "Radio";
        recordingNote = "Eine Aufzeichnung l\u00e4uft.";
        recordingTitle = "Aufzeichnung";
        resetLabel = "Zur\u00fccksetzen";
        // runStopMessage and pauseStopMessage repeat the exit question of idleStopMessage after a
        // note on the recording state.
        runStopMessage = "Eine Aufzeichnung l\u00e4uft. sTracks beenden?";
        satellitesLabel = "Satelliten";
        searchNameLabel = "Name";
        searchPlaceLabel = "Ort";
        searchTitle = "Ort suchen";
        settingsLabel = "Einstellungen";
        signalsLabel = "Signale";
        silentLabel = "Stumm";
        smallTextSizeLabel = "Kleiner Text";
        speechLabel = "Sprachausgabe";
        speedAlarmLabel = "Aufstiegsansage (m)";
        speedLabel = "Geschwindigkeit";
        standardWeightLabel = "Gewicht (kg)";
        stopTitle = "Beenden";
        targetWeightLabel = "Zielgewicht (kg)";
        textSizeLabel = "Textgr\u00f6\u00dfe";
        timeoutLabel = "Timeout";
        trackNameLabel = "Trackname";
        uploadLabel = "Hochladen";
        userDataTitle = "Benutzerdaten";
        volumeLabel = "Lautst\u00e4rke";
        accountLabelText = "Konto";
        accountTitle = "Anmelden";
        altitudeTitle = "H\u00f6he";
        appearanceTitle = "Darstellung";
        applyLabel = "\u00dcbernehmen";
        baroLabel = "Barometer verwenden";
        gpsLabel = "SRTM-H\u00f6hen verwenden";
        filterTitle = "Filter";
        iconThemeLabel = "Symbole";
        idleText = "Nicht verbunden";
        mapTitle = "Karte";
        maxZoomLabel = "Max. Zoom";
        minZoomLabel = "Min. Zoom";
        radarLabel = "Regenradar";
        sourceLabel = "Kartenquelle";
        srtmLabel = "H\u00f6hendaten";
        themeLabel = "Design";
        tracksLabel = "Track anzeigen";
        waypointLabel = "Wegpunkte anzeigen";
        hrTitle = "Herzfrequenz";
        pwrTitle = "Leistung";
        cadTitle = "Trittfrequenz";
        tempTitle = "Temperatur";
        // This clones the tables as setEnglishTexts does; afterwards setLanguage makes the three
        // page arrays share the new viewNames.
        viewNames = VIEW_NAMES_DE.clone();
        buttonNames = ACTION_NAMES_DE.clone();
        // messages gets the German field names; both tables have 75 entries, so a field code valid
        // in one language is valid in the other.
        messages = FIELD_NAMES_DE.clone();
    }

}

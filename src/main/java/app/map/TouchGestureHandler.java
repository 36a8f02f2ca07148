package app.map;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

public abstract class TouchGestureHandler implements View.OnTouchListener {

    Timer tapTimer;
    Timer longPressTimer;

    int primaryPointerId = MotionEvent.INVALID_POINTER_ID; // 첫 번째 손가락 기억
    int secondaryPointerId = MotionEvent.INVALID_POINTER_ID; // 두 번째 손가락 기억

    float startX, startY; // 터치 시작 위치 (길게 누름 감지용)
    int startState; // 터치 시작 상태 (자식 클래스 정의)

    long lastTapTime = 0; // 마지막 탭 시간 (더블 탭 감지용)
    float lastTapX = 0, lastTapY = 0; // 마지막 탭 위치 (더블 탭 감지용)


    boolean isRotating = false; // 현재 회전 중인지 확인

    /**
     * Returns true only while a rotation gesture consumes the event, so plain taps and drags fall
     * through to the view.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int pointerIndex = event.getActionIndex(); // 변화가 발생한 포인터 인덱스.
        long currentTime = event.getEventTime();
        boolean handledByGesture = false;



        // Runs before the switch so an ACTION_UP or any multi-touch event stops a pending long
        // press even when no case below handles it.
        if (longPressTimer != null && (action == MotionEvent.ACTION_UP || pointerCount > 1)) { // 손가락 떼기 or 두 번째 손가락 터치 시 타이머 취소
            longPressTimer.cancel();
            longPressTimer = null;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Subclasses clear their own gesture state here before the new start position and
                // state are captured.
                resetGesture();

                primaryPointerId = event.getPointerId(pointerIndex); // 첫 번째 포인터 ID 저장
                startX = event.getX(pointerIndex);
                startY = event.getY(pointerIndex);
                startState = getTouchState();

                // 길게 누름 타이머 시작
                longPressTimer = new Timer();
                TouchTimerTask longPressTask = new TouchTimerTask(this, 0);
                // Timer fires on its own thread, so onLongPress is not called on the UI thread.
                longPressTimer.schedule(longPressTask, 750); // 길게 누름 시간 750ms

                // 더블 탭 확인
                long timeSinceLastTap = currentTime - lastTapTime;
                double dist_from_last = Math.hypot(startX - lastTapX, startY - lastTapY);
                // A second down within 300 ms always consumes the pending tap and clears
                // lastTapTime, but only counts as a double tap if it lands within 50 px of the
                // first.
                if (timeSinceLastTap < 300) { // 더블 탭 시간 내
                    if (tapTimer != null) {
                        tapTimer.cancel(); // 단일 탭 타이머 취소
                        tapTimer = null;
                    }
                    lastTapTime = 0; // 더블 탭 후 초기화
                    if (dist_from_last < 50) { // 더블 탭 거리 내
                        // The double tap is reported at the first tap's position, not the second.
                        onDoubleTap(( int ) lastTapX, ( int ) lastTapY); // 더블 탭 이벤트 호출
                    }
                } else {
                    // Only a down outside the double-tap window records a new tap candidate; this
                    // time also gates the single tap on ACTION_UP.
                    lastTapTime = currentTime;
                    lastTapX = startX;
                    lastTapY = startY;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // 단일 탭 타이머 취소 (두 번째 포인터가 눌렸으므로)
                if (tapTimer != null) {
                    tapTimer.cancel();
                    tapTimer = null;
                }
                // 길게 누름 타이머 취소
                if (longPressTimer != null) {
                    longPressTimer.cancel();
                    longPressTimer = null;
                }
                // 두 번째 포인터가 눌렸을 때 회전 시작
                secondaryPointerId = event.getPointerId(pointerIndex);
                int idx1 = event.findPointerIndex(primaryPointerId);
                int idx2 = event.findPointerIndex(secondaryPointerId);

                // findPointerIndex returns -1 for an unknown id, e.g. when the primary id was
                // never set.
                if (idx1 != -1 && idx2 != -1) {
                    float x1 = event.getX(idx1);
                    float y1 = event.getY(idx1);
                    float x2 = event.getX(idx2);
                    float y2 = event.getY(idx2);
                    // 라디안 각도
                    double angle = Math.atan2(y2 - y1, x2 - x1);
                    double l = Math.hypot(x2 - x1, y2 - y1);
                    // Two pointers at the same spot give no usable angle or distance, so rotation
                    // does not start.
                    if (l > 1e-6) { // 두 손가락 거리가 0이 아닐 때만
                        isRotating = true; // 회전 시작
                        onRotateStart(angle, l); // 회전 시작 이벤트 호출
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 단일 탭 타이머 취소 (입력 이동으로 판단)
                if (pointerCount == 1 && (longPressTimer != null || tapTimer != null)) {
                    float currentX = event.getX(pointerIndex);
                    float currentY = event.getY(pointerIndex);
                    // 특정 거리 이상 움직이면 길게 누름/탭 취소
                    if (Math.hypot(currentX - startX, currentY - startY) > 25.0) {
                        if (longPressTimer != null) {
                            longPressTimer.cancel();
                            longPressTimer = null;
                        }
                        if (tapTimer != null) {
                            tapTimer.cancel();
                            tapTimer = null;
                        }
                    }
                }

                if (isRotating) {
                    if (pointerCount >= 2) {
                        int idx1 = event.findPointerIndex(primaryPointerId);
                        int idx2 = event.findPointerIndex(secondaryPointerId);

                        if (idx1 != -1 && idx2 != -1) {
                            float x1 = event.getX(idx1);
                            float y1 = event.getY(idx1);
                            float x2 = event.getX(idx2);
                            float y3 = event.getY(idx2);
                            double angle = Math.atan2(y3 - y1, x2 - x1);               // 라디안 각도
                            double l = Math.hypot(y3 - y1, x2 - x1);
                            if (l > 1e-6)  // 두 손가락 거리가 0이 아닐 때만
                                onRotate(angle, l);
                        }
                    }
                    handledByGesture = true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                resetGesture();

                // 단일 포인터 ACTION_UP 시 단일 탭 처리
                if (pointerCount == 1) { // 마지막 손가락을 뗀 경우
                    float currentX = event.getX(pointerIndex);
                    float currentY = event.getY(pointerIndex);
                    // 12px 이내로 움직였고 250ms 이내에 뗐으면 단일 탭으로 간주
                    if (Math.hypot(currentX - startX, currentY - startY) < 12.0 &&
                            (currentTime - lastTapTime) < 250) {
                        tapTimer = new Timer();
                        TouchTimerTask singleTapTask = new TouchTimerTask(this, 1);
                        // The 150 ms delay lets a following ACTION_DOWN cancel this task and
                        // report a double tap instead.
                        tapTimer.schedule(singleTapTask, 150); // 딜레이 (더블 탭 방지용)
                    }
                }
                break;
            }
        }

        // isRotating 플래그 초기화 (모든 손가락이 떼어졌을 때)


        if (action == MotionEvent.ACTION_UP && isRotating) {
            // 모든 손가락이 떼어졌을 때만 회전 종료
            // 만약 2개 이상 손가락으로 회전하다가 1개 남았다면 회전 계속
            onRotateEnd();
            isRotating = false; // 회전 상태 초기화
            handledByGesture = true;
        }
        return handledByGesture;
    }



    public void resetGesture() {
        // 이 메소드는 자식 클래스에서 오버라이드 할 수 있습니다.
    }
    public int getTouchState() {
        // 상속받은 자식 클래스에서 정의되어야 합니다.
        return 0; // 기본값 0
    }

    public int getCurrentState() {
        // 상속받은 자식 클래스에서 정의되어야 합니다.
        return 0; // 기본값 0
    }
    // 실제 동작은 이 커스텀 터치 리스너를 사용할때, 자식 클래스에서 다시 정의해야 한다.

    public abstract void onSingleTap(int x, int y);
    public abstract void  onDoubleTap(int x, int y);
    public void onLongPress() {}

    public abstract void onRotateStart(double angle, double zoom);
    public abstract void onRotate(double angle, double zoom);
    public abstract void onRotateEnd() ;
}

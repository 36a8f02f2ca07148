/*
 * Adds nothing to IntentHandlerBase; all behaviour is inherited as it is.
 */
package com.cyratia.stracks;

import base.IntentHandlerBase;

final class IntentHelper extends IntentHandlerBase {
}

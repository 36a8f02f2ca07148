package com.cyratia.activity;

import base.ResultHandler;

/**
 * The track list's scanContext; nothing is called on it but getClass().
 */
final class ScanContext implements ResultHandler {
}

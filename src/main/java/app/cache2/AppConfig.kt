package app.cache2

/**
 * Starts empty; mutable top-level state shared process-wide.
 */
var sessionId = ""

var appId = "10009"

package callbacks

/** Implemented by the web screen's activity. */
interface ActivityCallbacks

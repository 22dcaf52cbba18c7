package bridge

/** The object that the page sees as "android". */
class JsBridge

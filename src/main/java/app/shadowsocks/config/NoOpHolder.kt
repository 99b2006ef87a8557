package app.shadowsocks.config

/** A statement that does nothing (branches without a view to add). */
object NoOpHolder

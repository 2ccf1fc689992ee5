package app.main.task

/** Held by MainViewModel; the server list itself comes from RemoteConfigHelper. */
class ServerListProvider

package server;

/** Commands of this area (being written). */
class Chat {
    static void install(StandInServer s) {
    }
}

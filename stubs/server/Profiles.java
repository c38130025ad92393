package server;

/** Commands of this area (being written). */
class Profiles {
    static void install(StandInServer s) {
    }
}

package server;

/** Commands of this area (being written). */
class PayQuestions {
    static void install(StandInServer s) {
    }
}

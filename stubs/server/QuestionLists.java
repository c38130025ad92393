package server;

/** Commands of this area (being written). */
class QuestionLists {
    static void install(StandInServer s) {
    }
}

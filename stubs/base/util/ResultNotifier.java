// Stands in for base.util.ResultNotifier, a helper the app calls when an AI answer has arrived;
// its source is not in the project and nothing tells what notice it gave, so here it gives none.
package base.util;

public final class ResultNotifier {

    private ResultNotifier() {
    }

    public static void notifyResult() {
    }
}

package result;

import kotlin.Result;

/** Result.exceptionOrNull for a value that is either a plain value or a Result.Failure. */
public final class ResultChecks {
    private ResultChecks() {
    }

    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
    }
}

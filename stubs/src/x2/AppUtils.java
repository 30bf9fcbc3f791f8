// Hands on to play-services-basement's SafeParcelReader (the names TypedParcelCreator calls) and to
// kotlin-stdlib's ResultKt.createFailure (wrapFailure, PayloadRouter).
package x2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

import kotlin.ResultKt;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class AppUtils {
    private AppUtils() {
    }

    public static int readHeader(Parcel p) { return SafeParcelReader.validateObjectHeader(p); }

    public static void finishHeader(Parcel p, int end) { SafeParcelReader.ensureAtEnd(p, end); }

    public static void skipUnknown(Parcel p, int header) { SafeParcelReader.skipUnknownField(p, header); }

    public static int readArrayLength(Parcel p, int header) { return SafeParcelReader.readSize(p, header); }

    public static String readString(Parcel p, int header) { return SafeParcelReader.createString(p, header); }

    public static int readInt(Parcel p, int header) { return SafeParcelReader.readInt(p, header); }

    public static long readLong(Parcel p, int header) { return SafeParcelReader.readLong(p, header); }

    public static boolean readBoolean(Parcel p, int header) { return SafeParcelReader.readBoolean(p, header); }

    public static byte[] readByteArray(Parcel p, int header) { return SafeParcelReader.createByteArray(p, header); }

    public static int[] readIntArray(Parcel p, int header) { return SafeParcelReader.createIntArray(p, header); }

    public static IBinder readBinder(Parcel p, int header) { return SafeParcelReader.readIBinder(p, header); }

    public static <T> T readParcelable(Parcel p, int header, Parcelable.Creator<T> creator) { return (T) SafeParcelReader.createParcelable(p, header, (Parcelable.Creator) creator); }

    public static <T> ArrayList<T> readParcelableList(Parcel p, int header, Parcelable.Creator<T> creator) { return SafeParcelReader.createTypedList(p, header, creator); }

    public static <T> T[] readTypedArray(Parcel p, int header, Parcelable.Creator<T> creator) { return SafeParcelReader.createTypedArray(p, header, creator); }

    public static Object wrapFailure(Throwable t) { return ResultKt.createFailure(t); }
}

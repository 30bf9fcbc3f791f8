/*
 * Rebuilds SafeParcel-encoded objects from a Parcel and allocates typed arrays for them, with the
 * kind of object fixed by the type value given at construction. Each createFromParcel branch
 * follows the same steps. It reads the object header to learn where the object's bytes end, then
 * reads tagged fields until that position and stores each one by its field id, skipping ids it
 * does not know. It checks that the end was reached and finally calls the matching constructor.
 * Nested objects are read through readParcelable with other classes' CREATORs, and type 9 also
 * pulls a length-prefixed byte payload out of a file descriptor through readPayload.
 */
package app.nearby.messaging;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Parcelable.Creator that serves many parcelable classes, chosen by type. Both newArray and
 * createFromParcel switch on the same value, and any value outside 0 to 28 falls through to
 * RawRecord in both.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
  // Selects which parcelable type this creator reads and allocates.
  public final int type;

  /**
   * With no argument the creator uses type 9, so it builds DescriptorHolder objects and reads
   * their descriptor payload as part of createFromParcel.
   */
  public TypedParcelCreator() {
    type = 9;
  }

  /**
   * No range check is made here; any int is stored, and the switches in newArray and
   * createFromParcel decide what it means.
   */
  public TypedParcelCreator(int type) {
    this.type = type;
  }

  /**
   * Reads exactly size bytes from in, or throws. The staging buffer is at most 8192 bytes, and the
   * output stream starts at that capacity and grows only as bytes arrive, so a large declared size
   * does not allocate its full length before the data exists. With size 0 the buffer is empty, the
   * loop never runs and an empty array is returned. The caller rejects negative sizes first,
   * because Math.min would pass a negative value to new byte[] here.
   */
  private static byte[] readPayload(DataInputStream in, int size) throws IOException {
    byte[] buffer = new byte[Math.min(size, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
    int remaining = size;
    while (remaining > 0) {
      // read may return fewer bytes than requested, so the loop keeps going until remaining
      // reaches zero. Example: size 20000 takes at least three reads of up to 8192, 8192 and 3616
      // bytes.
      int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
      if (n < 0) {
        // A negative count means the stream ended early. The message reports progress, e.g. if 40
        // of 100 bytes were read before the end, it reads "Payload ended after 40 of 100 bytes".
        throw new EOFException("Payload ended after " + (size - remaining) + " of " + size + " bytes");
      }
      out.write(buffer, 0, n);
      // remaining only falls by the bytes actually copied, so a short read never skips data.
      remaining -= n;
    }
    return out.toByteArray();
  }

  @Override
  public final Object[] newArray(int size) {
    // size is passed through unchanged, so a negative size throws NegativeArraySizeException from
    // whichever branch is taken.
    switch (type) {
      case 0:
        return new ConfigBundle[size];
      case 1:
        return new TextBundle[size];
      case 2:
        return new LinkBundle[size];
      case 3:
        return new DeviceBundle[size];
      case 4:
        return new MarkerBundle[size];
      case 5:
        return new SessionBundle[size];
      case 6:
        return new ScanBundle[size];
      case 7:
        return new PairBundle[size];
      case 8:
        return new CountBundle[size];
      case 9:
        return new DescriptorHolder[size];
      case 10:
        return new TransferBundle[size];
      case 11:
        return new ConnectionBundle[size];
      case 12:
        return new ServiceBundle[size];
      case 13:
        return new AdvertBundle[size];
      case 14:
        return new ListenerBundle[size];
      case 15:
        return new EmptyBundleA[size];
      case 16:
        return new EmptyBundleB[size];
      case 17:
        return new EmptyBundleC[size];
      case 18:
        return new TokenBundle[size];
      case 19:
        return new FilterBundle[size];
      case 20:
        return new CodeHolder[size];
      case 21:
        return new IdHolder[size];
      case 22:
        return new ScanSettingsBundle[size];
      case 23:
        return new LevelHolder[size];
      case 24:
        return new FlagBundle[size];
      case 25:
        return new RangeConfig[size];
      case 26:
        return new SegmentRecord[size];
      case 27:
        return new ChunkRecord[size];
      case 28:
        return new ScanRecord[size];
      // Matches the default branch of createFromParcel, so an unlisted type consistently means
      // RawRecord.
      default:
        return new RawRecord[size];
    }
  }

  /**
   * Builds one object of the class chosen by type. Each branch reads a header, loops over
   * id-tagged fields up to the recorded end, then calls ensureAtEnd before constructing the
   * object.
   */
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // end and length are declared once and shared by every branch, since the switch cases share
    // one scope.
    int end;
    int length;
    switch (type) {
      case 0:
        // validateObjectHeader returns the position where this object's data ends. The field loop runs until
        // dataPosition reaches it.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String host = null;
        int port = 0;
        byte[] key = null;
        int method = 0;
        ScanSettingsBundle scan = null;
        ExtraBundle extra = null;
        while (parcel.dataPosition() < end) {
          // In branches 0 and 1 length holds the whole field header, not a byte count. Each reader
          // is handed that header so it can work out the field's size.
          length = parcel.readInt();
          // The char cast keeps only the low 16 bits of the header, which is the field id the
          // cases match on. Example: a header of 0x00040002 selects case 2.
          switch ((char) length) {
            case 1:
              // A field id seen twice simply overwrites the earlier value, so the last occurrence
              // wins.
              host = SafeParcelReader.createString(parcel, length);
              break;
            case 2:
              port = SafeParcelReader.readInt(parcel, length);
              break;
            case 3:
              key = SafeParcelReader.createByteArray(parcel, length);
              break;
            case 4:
              method = SafeParcelReader.readInt(parcel, length);
              break;
            case 5:
              scan = (ScanSettingsBundle) readParcelable(parcel, length, ScanSettingsBundle.CREATOR);
              break;
            case 6:
              extra = (ExtraBundle) readParcelable(parcel, length, ExtraBundle.CREATOR);
              break;
            default:
              // Unknown ids are skipped by their recorded size, so a parcel with extra fields
              // still parses and only the known ones are kept.
              SafeParcelReader.skipUnknownField(parcel, length);
          }
        }
        // Called after the field loop so the parcel is left at the end recorded by validateObjectHeader. Any
        // later read from the same parcel then starts at the next value.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Any field missing from the parcel reaches the constructor with its initial value: null
        // for objects and 0 for port and method.
        return new ConfigBundle(host, port, key, method, scan, extra);
      case 1:
        // Same layout as type 0 without host, port and key: the text and mode come first, and the
        // nested settings and extra objects come last as fields 3 and 4.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String text = null;
        int mode = 0;
        ScanSettingsBundle mscan = null;
        ExtraBundle mextra = null;
        while (parcel.dataPosition() < end) {
          length = parcel.readInt();
          switch ((char) length) {
            case 1:
              text = SafeParcelReader.createString(parcel, length);
              break;
            case 2:
              mode = SafeParcelReader.readInt(parcel, length);
              break;
            case 3:
              mscan = (ScanSettingsBundle) readParcelable(parcel, length, ScanSettingsBundle.CREATOR);
              break;
            case 4:
              mextra = (ExtraBundle) readParcelable(parcel, length, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, length);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TextBundle(text, mode, mscan, mextra);
      case 2:
        end = SafeParcelReader.validateObjectHeader(parcel);
        String link = null;
        // In this branch length is reused to hold the int value of field 2, not a header. The
        // header lives in field instead.
        length = 0;
        RangeConfig range = null;
        int txd = 0;
        ExtraBundle lextra = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              link = SafeParcelReader.createString(parcel, field);
              break;
            case 2:
              length = SafeParcelReader.readInt(parcel, field);
              break;
            case 3:
              // The generic readParcelable infers RangeConfig from the creator, so no cast is
              // needed here, unlike the explicit casts in branches 0 and 1.
              range = readParcelable(parcel, field, RangeConfig.CREATOR);
              break;
            case 4:
              txd = SafeParcelReader.readInt(parcel, field);
              break;
            case 5:
              lextra = readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // If field 2 is absent the value passed is 0, because length was reset to 0 above.
        return new LinkBundle(link, length, range, txd, lextra);
      case 3:
        // Seven fields, each stored by id; three of them are strings, read in id order 1 to 3.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String dkey = null;
        String daddr = null;
        String dname = null;
        BluetoothDevice device = null;
        byte[] info = null;
        int rssi = 0;
        ExtraBundle dextra = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              dkey = SafeParcelReader.createString(parcel, field);
              break;
            case 2:
              daddr = SafeParcelReader.createString(parcel, field);
              break;
            case 3:
              dname = SafeParcelReader.createString(parcel, field);
              break;
            case 4:
              // BluetoothDevice is the platform class, read through its own CREATOR, so it is
              // nested inside this object's field bounds.
              device = readParcelable(parcel, field, BluetoothDevice.CREATOR);
              break;
            case 5:
              info = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 6:
              rssi = SafeParcelReader.readInt(parcel, field);
              break;
            case 7:
              dextra = readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // If field 6 is absent, rssi reaches the constructor as 0, the same value an explicit 0
        // would give.
        return new DeviceBundle(dkey, daddr, dname, device, info, rssi, dextra);
      case 4:
        // Three fields, the last being a nested ExtraBundle read in the same way as in the
        // branches above.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int state = 0;
        ExtraBundle mxdata = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              name = SafeParcelReader.createString(parcel, field);
              break;
            case 2:
              state = SafeParcelReader.readInt(parcel, field);
              break;
            case 3:
              mxdata = (ExtraBundle) readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MarkerBundle(name, state, mxdata);
      case 5:
        // includeTxPower defaults to false and txPower to 0 when their fields are absent. The two
        // are read from separate ids 3 and 4, so either may be present without the other.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String publicKey = null;
        TransferBundle serviceData = null;
        boolean includeTxPower = false;
        int txPower = 0;
        ScanSettingsBundle advertising = null;
        ExtraBundle sxdata = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              publicKey = SafeParcelReader.createString(parcel, field);
              break;
            case 2:
              // A nested TransferBundle is read here, using the layout shown in branch 10 if that
              // CREATOR is this class.
              serviceData = readParcelable(parcel, field, TransferBundle.CREATOR);
              break;
            case 3:
              includeTxPower = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 4:
              txPower = SafeParcelReader.readInt(parcel, field);
              break;
            case 5:
              advertising = readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 6:
              sxdata = readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SessionBundle(publicKey, serviceData, includeTxPower, txPower, advertising, sxdata);
      case 6:
        // The locals are declared in a different order from the field ids. result is declared
        // first but filled from field 3, and it is passed third to the constructor, matching the
        // id order.
        end = SafeParcelReader.validateObjectHeader(parcel);
        int result = 0;
        String id = null;
        BeaconRecord callback = null;
        ScanSettingsBundle failure = null;
        ExtraBundle sbextra = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              id = SafeParcelReader.createString(parcel, field);
              break;
            case 2:
              callback = (BeaconRecord) readParcelable(parcel, field, BeaconRecord.CREATOR);
              break;
            case 3:
              result = SafeParcelReader.readInt(parcel, field);
              break;
            case 4:
              failure = (ScanSettingsBundle) readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 5:
              sbextra = (ExtraBundle) readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ScanBundle(id, callback, result, failure, sbextra);
      case 7:
        // Field 1 is the int code and field 2 the string, which is the reverse of the local
        // declaration order. The constructor takes them in id order.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String key2 = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              code = SafeParcelReader.readInt(parcel, field);
              break;
            case 2:
              key2 = SafeParcelReader.createString(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PairBundle(code, key2);
      case 8:
        // A single int field. An object with no fields yields CountBundle(0).
        end = SafeParcelReader.validateObjectHeader(parcel);
        int count = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              count = SafeParcelReader.readInt(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CountBundle(count);
      case 9:
        // The descriptor field is read first, and the object's end is checked before any payload
        // is touched. That way the parcel is already positioned after this object even if reading
        // the payload then fails.
        end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor fd = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              fd = readParcelable(parcel, field, ParcelFileDescriptor.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        DescriptorHolder dh = new DescriptorHolder(fd);
        // The payload is read from the descriptor held by the new DescriptorHolder, not from the
        // local fd.
        ParcelFileDescriptor pfd = dh.fd;
        byte[] data = null;
        // When the descriptor is null, no stream is opened and bytes is not assigned here.
        if (pfd != null) {
          // The descriptor carries a length-prefixed byte payload.
          DataInputStream dataInputStream = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(pfd));
          try {
            // DataInputStream.readInt takes four bytes in big-endian order. If fewer than four are
            // available it throws EOFException, which the catch below turns into an
            // IllegalStateException.
            int size = dataInputStream.readInt();
            // A negative length is rejected before readPayload, where it would otherwise become a
            // negative array size. Example: a prefix of -1 fails here with "Invalid payload
            // length: -1".
            if (size < 0) {
              throw new IOException("Invalid payload length: " + size);
            }
            data = readPayload(dataInputStream, size);
          } catch (IOException e) {
            // createFromParcel cannot throw checked exceptions, so every IOException from the
            // length prefix or the payload is wrapped unchecked, with the cause kept.
            throw new IllegalStateException("Could not read from parcel file descriptor", e);
          } finally {
            // The finally block runs on success and on every failure, so the stream is handed to
            // closeQuietly exactly once whichever path is taken.
            DescriptorHolder.closeQuietly(dataInputStream);
          }
          // bytes is set only after the whole payload is read. A failure leaves the holder
          // unreturned, because the exception escapes first.
          dh.bytes = data;
        }
        return dh;
      case 10:
        // Fourteen fields, each read in id order. tlength starts at -1, so an absent field 6
        // reaches the constructor as -1 rather than 0. The other numeric fields default to 0.
        end = SafeParcelReader.validateObjectHeader(parcel);
        long tid = 0;
        byte[] tdata = null;
        ParcelFileDescriptor tfiledata = null;
        String tfilename = null;
        long tlength = -1;
        ParcelFileDescriptor tuuid = null;
        Uri turi = null;
        long tmax = 0;
        boolean tstreaming = false;
        DescriptorHolder tholder = null;
        long tposition = 0;
        String tmime = null;
        String ttoken = null;
        int ttype = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              tid = SafeParcelReader.readLong(parcel, field);
              break;
            case 2:
              ttype = SafeParcelReader.readInt(parcel, field);
              break;
            case 3:
              tdata = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 4:
              // Fields 4 and 7 are both ParcelFileDescriptor values, read with the same platform
              // CREATOR and kept in separate locals.
              tfiledata = readParcelable(parcel, field, ParcelFileDescriptor.CREATOR);
              break;
            case 5:
              tfilename = SafeParcelReader.createString(parcel, field);
              break;
            case 6:
              tlength = SafeParcelReader.readLong(parcel, field);
              break;
            case 7:
              tuuid = readParcelable(parcel, field, ParcelFileDescriptor.CREATOR);
              break;
            case 8:
              turi = readParcelable(parcel, field, Uri.CREATOR);
              break;
            case 9:
              tmax = SafeParcelReader.readLong(parcel, field);
              break;
            case 10:
              tstreaming = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 11:
              // A nested DescriptorHolder is read through DescriptorHolder.CREATOR. What that
              // creator does beyond this parcel read is not decided here.
              tholder = readParcelable(parcel, field, DescriptorHolder.CREATOR);
              break;
            case 12:
              tposition = SafeParcelReader.readLong(parcel, field);
              break;
            case 13:
              tmime = SafeParcelReader.createString(parcel, field);
              break;
            case 14:
              ttoken = SafeParcelReader.createString(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TransferBundle(tid, ttype, tdata, tfiledata, tfilename, tlength, tuuid, turi, tmax, tstreaming, tholder, tposition, tmime, ttoken);
      case 11:
        // Four of the fields are binders read with readIBinder, alongside strings, byte arrays, an
        // int and three nested objects.
        end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder cttoken = null;
        IBinder cturi = null;
        IBinder ctuuid = null;
        String ctfilename = null;
        String ctmime = null;
        byte[] ctlength = null;
        IBinder ctid = null;
        byte[] ctmax = null;
        AdvertRecord ctdata = null;
        int ctposition = 0;
        ScanSettingsBundle ctfiledata = null;
        ExtraBundle cttype = null;
        byte[] ctstreaming = null;
        String ctholder = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              cttoken = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 2:
              cturi = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 3:
              ctuuid = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 4:
              ctfilename = SafeParcelReader.createString(parcel, field);
              break;
            case 5:
              ctmime = SafeParcelReader.createString(parcel, field);
              break;
            case 6:
              ctlength = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 7:
              ctid = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 8:
              ctmax = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 9:
              ctdata = readParcelable(parcel, field, AdvertRecord.CREATOR);
              break;
            case 10:
              ctposition = SafeParcelReader.readInt(parcel, field);
              break;
            case 11:
              ctfiledata = readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 12:
              ctstreaming = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 13:
              ctholder = SafeParcelReader.createString(parcel, field);
              break;
            case 14:
              // Field 14 goes into cttype, which is passed as the 12th constructor argument. Field
              // 12 goes into ctstreaming, the 13th, and field 13 into ctholder, the 14th. Argument
              // order therefore does not follow id order here.
              cttype = readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Missing fields reach the constructor as null, except ctposition, which defaults to 0.
        return new ConnectionBundle(cttoken, cturi, ctuuid, ctfilename, ctmime, ctlength, ctid, ctmax, ctdata, ctposition, ctfiledata, cttype, ctstreaming, ctholder);
      case 12:
        end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder stid = null;
        String[] stdata = null;
        TransferBundle sttoken = null;
        boolean sturi = false;
        int stuuid = 0;
        ScanSettingsBundle stfilename = null;
        ExtraBundle stmime = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              stid = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 2:
              // readSize gives the field's byte length from the header. A size of 0 stands for a
              // null array, so no string array is created in that case.
              int arrayHeader = SafeParcelReader.readSize(parcel, field);
              int arrayStart = parcel.dataPosition();
              stdata = arrayHeader == 0 ? null : parcel.createStringArray();
              // The position is set to the field start plus its size, not left wherever
              // createStringArray stopped. The next header is then read from the right place even
              // if the array used fewer bytes than the size recorded.
              parcel.setDataPosition(arrayStart + arrayHeader);
              break;
            case 3:
              sttoken = readParcelable(parcel, field, TransferBundle.CREATOR);
              break;
            case 4:
              // sturi is a boolean field despite its name; it defaults to false when field 4 is
              // absent.
              sturi = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 5:
              stuuid = SafeParcelReader.readInt(parcel, field);
              break;
            case 6:
              stfilename = readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 7:
              stmime = readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceBundle(stid, stdata, sttoken, sturi, stuuid, stfilename, stmime);
      case 13:
        // Eight fields, three of them binders. adata is a long that defaults to 0.
        end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder astart = null;
        IBinder alength = null;
        String aid = null;
        String astop = null;
        long adata = 0;
        ScanRecord atoken = null;
        IBinder aposition = null;
        byte[] amime = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              astart = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 2:
              alength = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 3:
              aid = SafeParcelReader.createString(parcel, field);
              break;
            case 4:
              astop = SafeParcelReader.createString(parcel, field);
              break;
            case 5:
              adata = SafeParcelReader.readLong(parcel, field);
              break;
            case 6:
              // The nested object is read with ScanRecord.CREATOR, whose layout appears in branch
              // 28 if that creator is this class.
              atoken = (ScanRecord) readParcelable(parcel, field, ScanRecord.CREATOR);
              break;
            case 7:
              aposition = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 8:
              amime = SafeParcelReader.createByteArray(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AdvertBundle(astart, alength, aid, astop, adata, atoken, aposition, amime);
      case 14:
        // Six fields, three of them binders. The nested object in field 5 is read with
        // ProximityRecord.CREATOR.
        end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder lid = null;
        IBinder llength = null;
        String lstart = null;
        long ldata = 0;
        ProximityRecord lstop = null;
        IBinder ltoken = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              lid = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 2:
              llength = SafeParcelReader.readIBinder(parcel, field);
              break;
            case 3:
              lstart = SafeParcelReader.createString(parcel, field);
              break;
            case 4:
              ldata = SafeParcelReader.readLong(parcel, field);
              break;
            case 5:
              lstop = (ProximityRecord) readParcelable(parcel, field, ProximityRecord.CREATOR);
              break;
            case 6:
              ltoken = SafeParcelReader.readIBinder(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ListenerBundle(lid, llength, lstart, ldata, lstop, ltoken);
      case 15:
        // Types 15, 16 and 17 keep no fields. Every field present is skipped by its size, so
        // content is ignored and an empty instance is returned, as long as the end check passes.
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          // Each header is read and handed straight to skipUnknownField, which moves the position
          // past that field.
          SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmptyBundleA();
      case 16:
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmptyBundleB();
      case 17:
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmptyBundleC();
      case 18:
        // A single string field. It stays null when field 1 is absent.
        end = SafeParcelReader.validateObjectHeader(parcel);
        String token = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              token = SafeParcelReader.createString(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TokenBundle(token);
      case 19:
        // Nine fields: three nested objects, a byte array, a boolean and three typed lists, each
        // list built from its own element CREATOR.
        end = SafeParcelReader.validateObjectHeader(parcel);
        LevelHolder level = null;
        TokenBundle pin = null;
        byte[] ftoken = null;
        boolean strength = false;
        ArrayList<RawRecord> payloadsA = null;
        ArrayList<ChunkRecord> payloadsB = null;
        ArrayList<EntryRecord> payloadsC = null;
        FlagBundle callbackA = null;
        CodeHolder callbackB = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              level = readParcelable(parcel, field, LevelHolder.CREATOR);
              break;
            case 2:
              pin = readParcelable(parcel, field, TokenBundle.CREATOR);
              break;
            case 3:
              ftoken = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 4:
              strength = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 5:
              // createTypedList reads a counted list of RawRecord elements, all with the same
              // creator, within this field's bounds.
              payloadsA = SafeParcelReader.createTypedList(parcel, field, RawRecord.CREATOR);
              break;
            case 6:
              payloadsB = SafeParcelReader.createTypedList(parcel, field, ChunkRecord.CREATOR);
              break;
            case 7:
              payloadsC = SafeParcelReader.createTypedList(parcel, field, EntryRecord.CREATOR);
              break;
            case 8:
              callbackA = readParcelable(parcel, field, FlagBundle.CREATOR);
              break;
            case 9:
              callbackB = readParcelable(parcel, field, CodeHolder.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FilterBundle(level, pin, ftoken, strength, payloadsA, payloadsB, payloadsC, callbackA, callbackB);
      case 20:
        // A single int field. An object with no fields gives CodeHolder(0).
        end = SafeParcelReader.validateObjectHeader(parcel);
        int cstatus = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              cstatus = SafeParcelReader.readInt(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CodeHolder(cstatus);
      case 21:
        // Same shape as type 20: one int at field 1, defaulting to 0.
        end = SafeParcelReader.validateObjectHeader(parcel);
        int iid = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              iid = SafeParcelReader.readInt(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IdHolder(iid);
      case 22:
        // Fifteen fields, including a list of IdHolder and a nested FilterBundle. Numeric fields
        // default to 0 and objects to null when absent.
        end = SafeParcelReader.validateObjectHeader(parcel);
        long settingsA = 0;
        String settingsB = null;
        int settingsC = 0;
        String settingsD = null;
        long settingsE = 0;
        String settingsF = null;
        byte[] settingsG = null;
        byte[] settingsH = null;
        ArrayList<IdHolder> settingsI = null;
        int settingsJ = 0;
        byte[] settingsK = null;
        FilterBundle settingsL = null;
        int settingsM = 0;
        int settingsN = 0;
        String settingsO = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              settingsA = SafeParcelReader.readLong(parcel, field);
              break;
            case 2:
              settingsB = SafeParcelReader.createString(parcel, field);
              break;
            case 3:
              settingsC = SafeParcelReader.readInt(parcel, field);
              break;
            case 4:
              settingsD = SafeParcelReader.createString(parcel, field);
              break;
            case 5:
              settingsE = SafeParcelReader.readLong(parcel, field);
              break;
            case 6:
              settingsF = SafeParcelReader.createString(parcel, field);
              break;
            case 7:
              settingsG = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 8:
              settingsH = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 9:
              // The list elements are read with IdHolder.CREATOR, the same class newArray
              // allocates for type 21.
              settingsI = SafeParcelReader.createTypedList(parcel, field, IdHolder.CREATOR);
              break;
            case 10:
              settingsJ = SafeParcelReader.readInt(parcel, field);
              break;
            case 11:
              settingsK = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 12:
              settingsL = readParcelable(parcel, field, FilterBundle.CREATOR);
              break;
            case 13:
              settingsM = SafeParcelReader.readInt(parcel, field);
              break;
            case 14:
              settingsN = SafeParcelReader.readInt(parcel, field);
              break;
            case 15:
              settingsO = SafeParcelReader.createString(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ScanSettingsBundle(settingsA, settingsB, settingsC, settingsD, settingsE, settingsF, settingsG, settingsH, settingsI, settingsJ, settingsK, settingsL, settingsM, settingsN, settingsO);
      case 23:
        // One int field, 0 when absent.
        end = SafeParcelReader.validateObjectHeader(parcel);
        int lconnectable = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              lconnectable = SafeParcelReader.readInt(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LevelHolder(lconnectable);
      case 24:
        // Two boolean fields, both false unless present.
        end = SafeParcelReader.validateObjectHeader(parcel);
        boolean lincludeNameA = false;
        boolean lincludeNameB = false;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              lincludeNameA = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 2:
              lincludeNameB = SafeParcelReader.readBoolean(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FlagBundle(lincludeNameA, lincludeNameB);
      case 25:
        // Three ints and a boolean. All of them take their zero or false default when their field
        // is absent.
        end = SafeParcelReader.validateObjectHeader(parcel);
        int minA = 0;
        int minB = 0;
        int minC = 0;
        boolean minD = false;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              minA = SafeParcelReader.readInt(parcel, field);
              break;
            case 2:
              minB = SafeParcelReader.readInt(parcel, field);
              break;
            case 3:
              minC = SafeParcelReader.readInt(parcel, field);
              break;
            case 4:
              minD = SafeParcelReader.readBoolean(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RangeConfig(minA, minB, minC, minD);
      case 26:
        // A byte array, then two ints. slength comes from field 2 and is not derived from the
        // array's size.
        end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] sdata = null;
        int slength = 0;
        int sxoffset = 0;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              sdata = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 2:
              slength = SafeParcelReader.readInt(parcel, field);
              break;
            case 3:
              sxoffset = SafeParcelReader.readInt(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SegmentRecord(sdata, slength, sxoffset);
      case 27:
        // Four independent byte arrays. Any of them may be null if its field is absent.
        end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] chsettings = null;
        byte[] chmin = null;
        byte[] chlength = null;
        byte[] chdata = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              chsettings = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 2:
              chmin = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 3:
              chlength = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 4:
              chdata = SafeParcelReader.createByteArray(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ChunkRecord(chsettings, chmin, chlength, chdata);
      case 28:
        // Many of the booleans start as true, so an absent field means true, not false. Example: a
        // parcel holding only field 2 set to false gives scA false, while scB, scC and scD stay
        // true and scE stays false.
        end = SafeParcelReader.validateObjectHeader(parcel);
        SettingsRecord scsettings = null;
        boolean scA = true;
        boolean scB = true;
        boolean scC = true;
        boolean scD = true;
        byte[] scmin = null;
        boolean scE = false;
        ParcelUuid sclength = null;
        boolean scF = true;
        boolean scG = true;
        boolean scH = true;
        boolean scI = false;
        boolean scJ = false;
        boolean scK = false;
        int sctoken = 0;
        int scposition = 0;
        byte[] scmime = null;
        long scdata = 0;
        SegmentRecord[] scdevice = null;
        boolean scL = false;
        boolean scM = true;
        boolean scN = false;
        boolean scO = true;
        int[] sclevel = null;
        int[] scresults = null;
        boolean scP = true;
        int scbuffer = 0;
        byte[] scerror = null;
        boolean scQ = true;
        int sccallback = 0;
        boolean scR = false;
        boolean scS = true;
        boolean scT = true;
        boolean scU = true;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              scsettings = readParcelable(parcel, field, SettingsRecord.CREATOR);
              break;
            case 2:
              scA = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 3:
              scB = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 4:
              scC = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 5:
              scD = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 6:
              scmin = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 7:
              scE = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 8:
              sclength = readParcelable(parcel, field, ParcelUuid.CREATOR);
              break;
            case 9:
              scF = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 10:
              scG = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 11:
              scH = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 12:
              scI = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 13:
              scJ = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 14:
              scK = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 15:
              sctoken = SafeParcelReader.readInt(parcel, field);
              break;
            case 16:
              scposition = SafeParcelReader.readInt(parcel, field);
              break;
            case 17:
              scmime = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 18:
              scdata = SafeParcelReader.readLong(parcel, field);
              break;
            case 19:
              // readTypedArray is cast to SegmentRecord[]. This holds only if it returns an
              // array built by that creator, which is the same class newArray allocates for type
              // 26.
              scdevice = (SegmentRecord[]) SafeParcelReader.createTypedArray(parcel, field, SegmentRecord.CREATOR);
              break;
            case 20:
              scL = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 21:
              scM = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 22:
              scN = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 23:
              scO = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 24:
              // createIntArray reads a counted int array bounded by this field. Fields 24 and 25
              // fill separate arrays.
              sclevel = SafeParcelReader.createIntArray(parcel, field);
              break;
            case 25:
              scresults = SafeParcelReader.createIntArray(parcel, field);
              break;
            case 26:
              scP = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 27:
              scbuffer = SafeParcelReader.readInt(parcel, field);
              break;
            case 28:
              scerror = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 29:
              scQ = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 30:
              sccallback = SafeParcelReader.readInt(parcel, field);
              break;
            case 31:
              scR = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 32:
              scS = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 33:
              scT = SafeParcelReader.readBoolean(parcel, field);
              break;
            case 34:
              scU = SafeParcelReader.readBoolean(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Thirty-four values are passed in field-id order, each keeping its initial default when
        // its field was absent.
        return new ScanRecord(scsettings, scA, scB, scC, scD, scmin, scE, sclength, scF, scG, scH, scI, scJ, scK, sctoken, scposition, scmime, scdata, scdevice, scL, scM, scN, scO, sclevel, scresults, scP, scbuffer, scerror, scQ, sccallback, scR, scS, scT, scU);
      // Covers every type outside 0 to 28, including negative values, and reads RawRecord with
      // five byte-array fields.
      default:
        // RawRecord reads five byte arrays from fields 1 to 5, in the same order they are passed
        // to the constructor.
        end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] rawdata = null;
        byte[] ssettings = null;
        byte[] stoken = null;
        byte[] scdata2 = null;
        byte[] symessage = null;
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              rawdata = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 2:
              ssettings = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 3:
              stoken = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 4:
              scdata2 = SafeParcelReader.createByteArray(parcel, field);
              break;
            case 5:
              symessage = SafeParcelReader.createByteArray(parcel, field);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, field);
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Any of the five arrays not present in the parcel is passed as null.
        return new RawRecord(rawdata, ssettings, stoken, scdata2, symessage);
    }
  }

  /** SafeParcelReader.createParcelable for the Nearby records, which stand in here without being Parcelable. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
    // The raw cast of creator lets a Creator whose type argument is not a Parcelable be passed to
    // createParcelable. The result is cast to T without a runtime check at this point, so a
    // creator returning the wrong class fails with ClassCastException where the caller assigns or
    // casts the value.
    return (T) SafeParcelReader.createParcelable(parcel, header, (Parcelable.Creator) creator);
  }
}

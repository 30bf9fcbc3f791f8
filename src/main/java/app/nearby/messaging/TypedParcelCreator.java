package app.nearby.messaging;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.Parcelable;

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
   * With no argument the creator reads DescriptorHolder (type 9), which also reads the payload
   * stored in the descriptor.
   */
  public TypedParcelCreator() {
    type = 9;
  }

  public TypedParcelCreator(int i) {
    type = i;
  }

  /**
   * Reads exactly size bytes, or throws EOFException if the stream ends first. The message reports
   * how many bytes arrived, e.g. "Payload ended after 8192 of 20000 bytes". Precondition: size >=
   * 0.
   */
  private static byte[] readPayload(DataInputStream in, int size) throws IOException {
    // The buffer is capped at 8192 bytes, so a large declared size does not allocate its full
    // length up front. The output stream grows only as bytes actually arrive. For example, size
    // 20000 reads at most 8192, 8192, then 3616.
    byte[] buffer = new byte[Math.min(size, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
    int remaining = size;
    while (remaining > 0) {
      // read may return fewer bytes than asked. The loop keeps going until remaining reaches zero,
      // and each request is no larger than what is still owed.
      int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
      // A negative result means end of stream before size bytes were seen.
      if (n < 0) {
        throw new EOFException("Payload ended after " + (size - remaining) + " of " + size + " bytes");
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    // For size 0 the buffer has length 0, the loop never runs, and an empty array is returned
    // rather than null.
    return out.toByteArray();
  }

  @Override
  public final Object[] newArray(int size) {
    // Each type here must allocate the same class that createFromParcel returns for that type.
    // Otherwise filling the array fails with ArrayStoreException.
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
   * id-tagged fields up to the recorded end, then calls finishHeader before constructing the
   * object.
   */
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int begin;
    int length;
    switch (type) {
      case 0:
        // readHeader returns the position where this object's data ends. The field loop runs until
        // dataPosition reaches it.
        begin = x2.AppUtils.readHeader(parcel);
        String host = null;
        int port = 0;
        byte[] key = null;
        int method = 0;
        ScanSettingsBundle scan = null;
        ExtraBundle extra = null;
        // Fields may come in any order. An absent field keeps the default set above it, and a
        // repeated id overwrites the earlier value, so the last one wins.
        while (parcel.dataPosition() < begin) {
          length = parcel.readInt();
          // The low 16 bits of the header int select the field id. The full int is still passed to
          // each reader, and every case in this method keeps that pattern.
          switch ((char) length) {
            case 1:
              host = x2.AppUtils.readString(parcel, length);
              break;
            case 2:
              port = x2.AppUtils.readInt(parcel, length);
              break;
            case 3:
              key = x2.AppUtils.readByteArray(parcel, length);
              break;
            case 4:
              method = x2.AppUtils.readInt(parcel, length);
              break;
            case 5:
              scan = (ScanSettingsBundle) x2.AppUtils.readParcelable(parcel, length, ScanSettingsBundle.CREATOR);
              break;
            case 6:
              extra = (ExtraBundle) x2.AppUtils.readParcelable(parcel, length, ExtraBundle.CREATOR);
              break;
            // Ids this reader does not know are skipped rather than rejected, so a writer that
            // sends extra fields can still be read.
            default:
              x2.AppUtils.skipUnknown(parcel, length);
          }
        }
        // Called after the field loop so the parcel is left at the end recorded by readHeader. Any
        // later read from the same parcel then starts at the next value.
        x2.AppUtils.finishHeader(parcel, begin);
        return new ConfigBundle(host, port, key, method, scan, extra);
      case 1:
        begin = x2.AppUtils.readHeader(parcel);
        String text = null;
        int mode = 0;
        ScanSettingsBundle mscan = null;
        ExtraBundle mextra = null;
        while (parcel.dataPosition() < begin) {
          length = parcel.readInt();
          switch ((char) length) {
            case 1:
              text = x2.AppUtils.readString(parcel, length);
              break;
            case 2:
              mode = x2.AppUtils.readInt(parcel, length);
              break;
            case 3:
              mscan = (ScanSettingsBundle) x2.AppUtils.readParcelable(parcel, length, ScanSettingsBundle.CREATOR);
              break;
            case 4:
              mextra = (ExtraBundle) x2.AppUtils.readParcelable(parcel, length, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, length);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new TextBundle(text, mode, mscan, mextra);
      case 2:
        begin = x2.AppUtils.readHeader(parcel);
        String link = null;
        // Here length is not a header. It holds the value of field 2 and is passed to LinkBundle
        // as the second argument.
        length = 0;
        RangeConfig range = null;
        int txd = 0;
        ExtraBundle lextra = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              link = x2.AppUtils.readString(parcel, field);
              break;
            case 2:
              length = x2.AppUtils.readInt(parcel, field);
              break;
            case 3:
              range = x2.AppUtils.readParcelable(parcel, field, RangeConfig.CREATOR);
              break;
            case 4:
              txd = x2.AppUtils.readInt(parcel, field);
              break;
            case 5:
              lextra = x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new LinkBundle(link, length, range, txd, lextra);
      case 3:
        begin = x2.AppUtils.readHeader(parcel);
        String dkey = null;
        String daddr = null;
        String dname = null;
        BluetoothDevice device = null;
        byte[] info = null;
        int rssi = 0;
        ExtraBundle dextra = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              dkey = x2.AppUtils.readString(parcel, field);
              break;
            case 2:
              daddr = x2.AppUtils.readString(parcel, field);
              break;
            case 3:
              dname = x2.AppUtils.readString(parcel, field);
              break;
            case 4:
              device = x2.AppUtils.readParcelable(parcel, field, BluetoothDevice.CREATOR);
              break;
            case 5:
              info = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 6:
              rssi = x2.AppUtils.readInt(parcel, field);
              break;
            case 7:
              dextra = x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new DeviceBundle(dkey, daddr, dname, device, info, rssi, dextra);
      case 4:
        begin = x2.AppUtils.readHeader(parcel);
        String name = null;
        int state = 0;
        ExtraBundle mxdata = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              name = x2.AppUtils.readString(parcel, field);
              break;
            case 2:
              state = x2.AppUtils.readInt(parcel, field);
              break;
            case 3:
              mxdata = (ExtraBundle) x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new MarkerBundle(name, state, mxdata);
      case 5:
        begin = x2.AppUtils.readHeader(parcel);
        String publicKey = null;
        TransferBundle serviceData = null;
        boolean includeTxPower = false;
        int txPower = 0;
        ScanSettingsBundle advertising = null;
        ExtraBundle sxdata = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              publicKey = x2.AppUtils.readString(parcel, field);
              break;
            case 2:
              serviceData = x2.AppUtils.readParcelable(parcel, field, TransferBundle.CREATOR);
              break;
            case 3:
              includeTxPower = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 4:
              txPower = x2.AppUtils.readInt(parcel, field);
              break;
            case 5:
              advertising = x2.AppUtils.readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 6:
              sxdata = x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new SessionBundle(publicKey, serviceData, includeTxPower, txPower, advertising, sxdata);
      case 6:
        begin = x2.AppUtils.readHeader(parcel);
        int result = 0;
        String id = null;
        BeaconRecord callback = null;
        ScanSettingsBundle failure = null;
        ExtraBundle sbextra = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              id = x2.AppUtils.readString(parcel, field);
              break;
            case 2:
              callback = (BeaconRecord) x2.AppUtils.readParcelable(parcel, field, BeaconRecord.CREATOR);
              break;
            case 3:
              // Field 3 fills result, but the constructor takes id, callback and result in that
              // order. Argument order follows the constructor, not the declaration order above.
              result = x2.AppUtils.readInt(parcel, field);
              break;
            case 4:
              failure = (ScanSettingsBundle) x2.AppUtils.readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 5:
              sbextra = (ExtraBundle) x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new ScanBundle(id, callback, result, failure, sbextra);
      case 7:
        begin = x2.AppUtils.readHeader(parcel);
        String key2 = null;
        int code = 0;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              // Field 1 is code and field 2 is key2. PairBundle takes code first, the reverse of
              // the declarations.
              code = x2.AppUtils.readInt(parcel, field);
              break;
            case 2:
              key2 = x2.AppUtils.readString(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new PairBundle(code, key2);
      case 8:
        begin = x2.AppUtils.readHeader(parcel);
        int count = 0;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              count = x2.AppUtils.readInt(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new CountBundle(count);
      case 9:
        begin = x2.AppUtils.readHeader(parcel);
        ParcelFileDescriptor fd = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              fd = x2.AppUtils.readParcelable(parcel, field, ParcelFileDescriptor.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        // The holder is built before the payload is read, so the payload is attached to this same
        // instance through dh.bytes.
        DescriptorHolder dh = new DescriptorHolder(fd);
        ParcelFileDescriptor pfd = dh.fd;
        byte[] data = null;
        if (pfd != null) {
          // The descriptor carries a length-prefixed byte payload.
          DataInputStream dataInputStream = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(pfd));
          try {
            // DataInputStream.readInt reads a four-byte big-endian count. A negative count is
            // rejected before readPayload sees it, because readPayload needs size >= 0 (Math.min
            // would otherwise pass a negative array size).
            int size = dataInputStream.readInt();
            if (size < 0) {
              throw new IOException("Invalid payload length: " + size);
            }
            data = readPayload(dataInputStream, size);
          } catch (IOException e) {
            // createFromParcel cannot throw checked exceptions. A truncated stream, a bad length
            // or a failed read therefore reaches the caller as IllegalStateException, with the
            // IOException as its cause.
            throw new IllegalStateException("Could not read from parcel file descriptor", e);
          } finally {
            // Closing the AutoCloseInputStream also closes pfd. After this block the holder's fd
            // is closed whether the read succeeded or threw.
            DescriptorHolder.closeQuietly(dataInputStream);
          }
          // Runs only when field 1 carried a descriptor. With no descriptor, no payload is read
          // and bytes is not assigned here.
          dh.bytes = data;
        }
        return dh;
      case 10:
        begin = x2.AppUtils.readHeader(parcel);
        long tid = 0;
        byte[] tdata = null;
        ParcelFileDescriptor tfiledata = null;
        String tfilename = null;
        // -1, not 0, is what TransferBundle gets for field 6 when the writer leaves it out.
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
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              tid = x2.AppUtils.readLong(parcel, field);
              break;
            case 2:
              ttype = x2.AppUtils.readInt(parcel, field);
              break;
            case 3:
              tdata = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 4:
              tfiledata = x2.AppUtils.readParcelable(parcel, field, ParcelFileDescriptor.CREATOR);
              break;
            case 5:
              tfilename = x2.AppUtils.readString(parcel, field);
              break;
            case 6:
              tlength = x2.AppUtils.readLong(parcel, field);
              break;
            case 7:
              tuuid = x2.AppUtils.readParcelable(parcel, field, ParcelFileDescriptor.CREATOR);
              break;
            case 8:
              turi = x2.AppUtils.readParcelable(parcel, field, Uri.CREATOR);
              break;
            case 9:
              tmax = x2.AppUtils.readLong(parcel, field);
              break;
            case 10:
              tstreaming = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 11:
              tholder = x2.AppUtils.readParcelable(parcel, field, DescriptorHolder.CREATOR);
              break;
            case 12:
              tposition = x2.AppUtils.readLong(parcel, field);
              break;
            case 13:
              tmime = x2.AppUtils.readString(parcel, field);
              break;
            case 14:
              ttoken = x2.AppUtils.readString(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new TransferBundle(tid, ttype, tdata, tfiledata, tfilename, tlength, tuuid, turi, tmax, tstreaming, tholder, tposition, tmime, ttoken);
      case 11:
        begin = x2.AppUtils.readHeader(parcel);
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
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              cttoken = x2.AppUtils.readBinder(parcel, field);
              break;
            case 2:
              cturi = x2.AppUtils.readBinder(parcel, field);
              break;
            case 3:
              ctuuid = x2.AppUtils.readBinder(parcel, field);
              break;
            case 4:
              ctfilename = x2.AppUtils.readString(parcel, field);
              break;
            case 5:
              ctmime = x2.AppUtils.readString(parcel, field);
              break;
            case 6:
              ctlength = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 7:
              ctid = x2.AppUtils.readBinder(parcel, field);
              break;
            case 8:
              ctmax = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 9:
              ctdata = x2.AppUtils.readParcelable(parcel, field, AdvertRecord.CREATOR);
              break;
            case 10:
              ctposition = x2.AppUtils.readInt(parcel, field);
              break;
            case 11:
              ctfiledata = x2.AppUtils.readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 12:
              ctstreaming = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 13:
              ctholder = x2.AppUtils.readString(parcel, field);
              break;
            case 14:
              // Field 14 goes to cttype, which is the twelfth constructor argument. Fields 12 and
              // 13 land in the thirteenth and fourteenth arguments, so ids do not map to argument
              // positions one to one.
              cttype = x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        // The argument order must match the ConnectionBundle constructor, not the field ids.
        // Swapping arguments of the same type, such as the four IBinder or three byte[] values,
        // would still compile.
        return new ConnectionBundle(cttoken, cturi, ctuuid, ctfilename, ctmime, ctlength, ctid, ctmax, ctdata, ctposition, ctfiledata, cttype, ctstreaming, ctholder);
      case 12:
        begin = x2.AppUtils.readHeader(parcel);
        IBinder stid = null;
        String[] stdata = null;
        TransferBundle sttoken = null;
        boolean sturi = false;
        int stuuid = 0;
        ScanSettingsBundle stfilename = null;
        ExtraBundle stmime = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              stid = x2.AppUtils.readBinder(parcel, field);
              break;
            case 2:
              // Field 2 is read by hand. readArrayLength gives the byte length of the array data,
              // and 0 means the array is absent, so null is kept instead of calling
              // createStringArray.
              int arrayHeader = x2.AppUtils.readArrayLength(parcel, field);
              int arrayStart = parcel.dataPosition();
              stdata = arrayHeader == 0 ? null : parcel.createStringArray();
              // Jumps to the declared end of the array data whatever createStringArray consumed,
              // so the next field header is read from the writer's boundary.
              parcel.setDataPosition(arrayStart + arrayHeader);
              break;
            case 3:
              sttoken = x2.AppUtils.readParcelable(parcel, field, TransferBundle.CREATOR);
              break;
            case 4:
              sturi = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 5:
              stuuid = x2.AppUtils.readInt(parcel, field);
              break;
            case 6:
              stfilename = x2.AppUtils.readParcelable(parcel, field, ScanSettingsBundle.CREATOR);
              break;
            case 7:
              stmime = x2.AppUtils.readParcelable(parcel, field, ExtraBundle.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new ServiceBundle(stid, stdata, sttoken, sturi, stuuid, stfilename, stmime);
      case 13:
        begin = x2.AppUtils.readHeader(parcel);
        IBinder astart = null;
        IBinder alength = null;
        String aid = null;
        String astop = null;
        long adata = 0;
        ScanRecord atoken = null;
        IBinder aposition = null;
        byte[] amime = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              astart = x2.AppUtils.readBinder(parcel, field);
              break;
            case 2:
              alength = x2.AppUtils.readBinder(parcel, field);
              break;
            case 3:
              aid = x2.AppUtils.readString(parcel, field);
              break;
            case 4:
              astop = x2.AppUtils.readString(parcel, field);
              break;
            case 5:
              adata = x2.AppUtils.readLong(parcel, field);
              break;
            case 6:
              atoken = (ScanRecord) x2.AppUtils.readParcelable(parcel, field, ScanRecord.CREATOR);
              break;
            case 7:
              aposition = x2.AppUtils.readBinder(parcel, field);
              break;
            case 8:
              amime = x2.AppUtils.readByteArray(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new AdvertBundle(astart, alength, aid, astop, adata, atoken, aposition, amime);
      case 14:
        begin = x2.AppUtils.readHeader(parcel);
        IBinder lid = null;
        IBinder llength = null;
        String lstart = null;
        long ldata = 0;
        ProximityRecord lstop = null;
        IBinder ltoken = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              lid = x2.AppUtils.readBinder(parcel, field);
              break;
            case 2:
              llength = x2.AppUtils.readBinder(parcel, field);
              break;
            case 3:
              lstart = x2.AppUtils.readString(parcel, field);
              break;
            case 4:
              ldata = x2.AppUtils.readLong(parcel, field);
              break;
            case 5:
              lstop = (ProximityRecord) x2.AppUtils.readParcelable(parcel, field, ProximityRecord.CREATOR);
              break;
            case 6:
              ltoken = x2.AppUtils.readBinder(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new ListenerBundle(lid, llength, lstart, ldata, lstop, ltoken);
      case 15:
        begin = x2.AppUtils.readHeader(parcel);
        // These three types read no fields. Every field is skipped, but the header is still
        // consumed so the parcel ends up past the whole object.
        while (parcel.dataPosition() < begin) {
          x2.AppUtils.skipUnknown(parcel, parcel.readInt());
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new EmptyBundleA();
      case 16:
        begin = x2.AppUtils.readHeader(parcel);
        while (parcel.dataPosition() < begin) {
          x2.AppUtils.skipUnknown(parcel, parcel.readInt());
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new EmptyBundleB();
      case 17:
        begin = x2.AppUtils.readHeader(parcel);
        while (parcel.dataPosition() < begin) {
          x2.AppUtils.skipUnknown(parcel, parcel.readInt());
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new EmptyBundleC();
      case 18:
        begin = x2.AppUtils.readHeader(parcel);
        String token = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              token = x2.AppUtils.readString(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new TokenBundle(token);
      case 19:
        begin = x2.AppUtils.readHeader(parcel);
        LevelHolder level = null;
        TokenBundle pin = null;
        byte[] ftoken = null;
        boolean strength = false;
        ArrayList<RawRecord> payloadsA = null;
        ArrayList<ChunkRecord> payloadsB = null;
        ArrayList<EntryRecord> payloadsC = null;
        FlagBundle callbackA = null;
        CodeHolder callbackB = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              level = x2.AppUtils.readParcelable(parcel, field, LevelHolder.CREATOR);
              break;
            case 2:
              pin = x2.AppUtils.readParcelable(parcel, field, TokenBundle.CREATOR);
              break;
            case 3:
              ftoken = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 4:
              strength = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 5:
              payloadsA = x2.AppUtils.readParcelableList(parcel, field, RawRecord.CREATOR);
              break;
            case 6:
              payloadsB = x2.AppUtils.readParcelableList(parcel, field, ChunkRecord.CREATOR);
              break;
            case 7:
              payloadsC = x2.AppUtils.readParcelableList(parcel, field, EntryRecord.CREATOR);
              break;
            case 8:
              callbackA = x2.AppUtils.readParcelable(parcel, field, FlagBundle.CREATOR);
              break;
            case 9:
              callbackB = x2.AppUtils.readParcelable(parcel, field, CodeHolder.CREATOR);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new FilterBundle(level, pin, ftoken, strength, payloadsA, payloadsB, payloadsC, callbackA, callbackB);
      case 20:
        begin = x2.AppUtils.readHeader(parcel);
        int cstatus = 0;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              cstatus = x2.AppUtils.readInt(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new CodeHolder(cstatus);
      case 21:
        begin = x2.AppUtils.readHeader(parcel);
        int iid = 0;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              iid = x2.AppUtils.readInt(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new IdHolder(iid);
      case 22:
        begin = x2.AppUtils.readHeader(parcel);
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
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              settingsA = x2.AppUtils.readLong(parcel, field);
              break;
            case 2:
              settingsB = x2.AppUtils.readString(parcel, field);
              break;
            case 3:
              settingsC = x2.AppUtils.readInt(parcel, field);
              break;
            case 4:
              settingsD = x2.AppUtils.readString(parcel, field);
              break;
            case 5:
              settingsE = x2.AppUtils.readLong(parcel, field);
              break;
            case 6:
              settingsF = x2.AppUtils.readString(parcel, field);
              break;
            case 7:
              settingsG = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 8:
              settingsH = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 9:
              settingsI = x2.AppUtils.readParcelableList(parcel, field, IdHolder.CREATOR);
              break;
            case 10:
              settingsJ = x2.AppUtils.readInt(parcel, field);
              break;
            case 11:
              settingsK = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 12:
              settingsL = x2.AppUtils.readParcelable(parcel, field, FilterBundle.CREATOR);
              break;
            case 13:
              settingsM = x2.AppUtils.readInt(parcel, field);
              break;
            case 14:
              settingsN = x2.AppUtils.readInt(parcel, field);
              break;
            case 15:
              settingsO = x2.AppUtils.readString(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new ScanSettingsBundle(settingsA, settingsB, settingsC, settingsD, settingsE, settingsF, settingsG, settingsH, settingsI, settingsJ, settingsK, settingsL, settingsM, settingsN, settingsO);
      case 23:
        begin = x2.AppUtils.readHeader(parcel);
        int lconnectable = 0;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              lconnectable = x2.AppUtils.readInt(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new LevelHolder(lconnectable);
      case 24:
        begin = x2.AppUtils.readHeader(parcel);
        boolean lincludeNameA = false;
        boolean lincludeNameB = false;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              lincludeNameA = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 2:
              lincludeNameB = x2.AppUtils.readBoolean(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new FlagBundle(lincludeNameA, lincludeNameB);
      case 25:
        begin = x2.AppUtils.readHeader(parcel);
        int minA = 0;
        int minB = 0;
        int minC = 0;
        boolean minD = false;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              minA = x2.AppUtils.readInt(parcel, field);
              break;
            case 2:
              minB = x2.AppUtils.readInt(parcel, field);
              break;
            case 3:
              minC = x2.AppUtils.readInt(parcel, field);
              break;
            case 4:
              minD = x2.AppUtils.readBoolean(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new RangeConfig(minA, minB, minC, minD);
      case 26:
        begin = x2.AppUtils.readHeader(parcel);
        byte[] sdata = null;
        int slength = 0;
        int sxoffset = 0;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              sdata = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 2:
              slength = x2.AppUtils.readInt(parcel, field);
              break;
            case 3:
              sxoffset = x2.AppUtils.readInt(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new SegmentRecord(sdata, slength, sxoffset);
      case 27:
        begin = x2.AppUtils.readHeader(parcel);
        byte[] chsettings = null;
        byte[] chmin = null;
        byte[] chlength = null;
        byte[] chdata = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              chsettings = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 2:
              chmin = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 3:
              chlength = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 4:
              chdata = x2.AppUtils.readByteArray(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new ChunkRecord(chsettings, chmin, chlength, chdata);
      case 28:
        begin = x2.AppUtils.readHeader(parcel);
        SettingsRecord scsettings = null;
        // Several booleans here default to true. A parcel that omits one of those fields yields
        // true, not false, so changing a default changes how short parcels are read.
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
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              scsettings = x2.AppUtils.readParcelable(parcel, field, SettingsRecord.CREATOR);
              break;
            case 2:
              scA = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 3:
              scB = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 4:
              scC = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 5:
              scD = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 6:
              scmin = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 7:
              scE = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 8:
              sclength = x2.AppUtils.readParcelable(parcel, field, ParcelUuid.CREATOR);
              break;
            case 9:
              scF = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 10:
              scG = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 11:
              scH = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 12:
              scI = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 13:
              scJ = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 14:
              scK = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 15:
              sctoken = x2.AppUtils.readInt(parcel, field);
              break;
            case 16:
              scposition = x2.AppUtils.readInt(parcel, field);
              break;
            case 17:
              scmime = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 18:
              scdata = x2.AppUtils.readLong(parcel, field);
              break;
            case 19:
              // readTypedArray is cast to SegmentRecord[]. This holds only if it returns an
              // array built by that creator, which is the same class newArray allocates for type
              // 26.
              scdevice = (SegmentRecord[]) x2.AppUtils.readTypedArray(parcel, field, SegmentRecord.CREATOR);
              break;
            case 20:
              scL = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 21:
              scM = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 22:
              scN = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 23:
              scO = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 24:
              sclevel = x2.AppUtils.readIntArray(parcel, field);
              break;
            case 25:
              scresults = x2.AppUtils.readIntArray(parcel, field);
              break;
            case 26:
              scP = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 27:
              scbuffer = x2.AppUtils.readInt(parcel, field);
              break;
            case 28:
              scerror = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 29:
              scQ = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 30:
              sccallback = x2.AppUtils.readInt(parcel, field);
              break;
            case 31:
              scR = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 32:
              scS = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 33:
              scT = x2.AppUtils.readBoolean(parcel, field);
              break;
            case 34:
              scU = x2.AppUtils.readBoolean(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        // Thirty-four values in id order. Ids 1 to 34 map onto constructor arguments in this
        // sequence, so adding a field means inserting it at the matching position.
        return new ScanRecord(scsettings, scA, scB, scC, scD, scmin, scE, sclength, scF, scG, scH, scI, scJ, scK, sctoken, scposition, scmime, scdata, scdevice, scL, scM, scN, scO, sclevel, scresults, scP, scbuffer, scerror, scQ, sccallback, scR, scS, scT, scU);
      // Covers every type outside 0 to 28, including negative values, and reads RawRecord with
      // five byte-array fields.
      default:
        begin = x2.AppUtils.readHeader(parcel);
        byte[] rawdata = null;
        byte[] ssettings = null;
        byte[] stoken = null;
        byte[] scdata2 = null;
        byte[] symessage = null;
        while (parcel.dataPosition() < begin) {
          int field = parcel.readInt();
          switch ((char) field) {
            case 1:
              rawdata = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 2:
              ssettings = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 3:
              stoken = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 4:
              scdata2 = x2.AppUtils.readByteArray(parcel, field);
              break;
            case 5:
              symessage = x2.AppUtils.readByteArray(parcel, field);
              break;
            default:
              x2.AppUtils.skipUnknown(parcel, field);
          }
        }
        x2.AppUtils.finishHeader(parcel, begin);
        return new RawRecord(rawdata, ssettings, stoken, scdata2, symessage);
    }
  }
}

// Stands in for Nearby's internal holder of a byte payload over 32 KiB (play-services-nearby is not served).
package nearby;

public final class LargeBytes {
    public byte[] bytes;
}

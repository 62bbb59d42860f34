package co.mellevel.lib.strongswan;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * A range of IPv4 or IPv6 addresses from one address to another, both included. Ranges of the
 * two families never overlap and IPv4 ranges sort first.
 */
public class IPRange implements Comparable<IPRange> {
    /**
     * Addresses as unsigned integers, 32 bits for IPv4 and 128 for IPv6; mFrom is never above mTo.
     */
    private final BigInteger mFrom;
    private final BigInteger mTo;
    /**
     * 4 or 16: the address length in bytes, which tells the family.
     */
    private final int mLength;
    /**
     * Only the subnet constructor and toSubnets set it; merged and cut ranges carry null, so
     * toString prints them as from-to.
     */
    private final Integer mPrefix;

    /**
     * The subnet address/prefix: host bits of the address are cleared, so 10.1.2.3/24 is
     * 10.1.2.0 to 10.1.2.255.
     */
    public IPRange(String address, int prefix) throws UnknownHostException {
        byte[] bytes = InetAddress.getByName(address).getAddress();
        mLength = bytes.length;
        int bits = mLength * 8;
        if (prefix < 0 || prefix > bits) {
            throw new IllegalArgumentException("prefix " + prefix + " out of range for " + address);
        }
        BigInteger hostMask = BigInteger.ONE.shiftLeft(bits - prefix).subtract(BigInteger.ONE);
        // Signum 1 reads the bytes as unsigned, so an address starting with a byte of 128 or more
        // stays positive.
        mFrom = new BigInteger(1, bytes).andNot(hostMask);
        mTo = mFrom.or(hostMask);
        mPrefix = prefix;
    }

    private IPRange(BigInteger from, BigInteger to, int length, Integer prefix) {
        mFrom = from;
        mTo = to;
        mLength = length;
        mPrefix = prefix;
    }

    public InetAddress getFrom() {
        return toAddress(mFrom);
    }

    private InetAddress getTo() {
        return toAddress(mTo);
    }

    /**
     * The prefix length when the range is one subnet, else null.
     */
    public Integer getPrefix() {
        return mPrefix;
    }

    private InetAddress toAddress(BigInteger value) {
        // toByteArray may add a leading zero sign byte (17 bytes for an IPv6 value with the top
        // bit set) or give fewer bytes for small values; only the last mLength bytes are copied,
        // right-aligned and zero-padded in front.
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[mLength];
        int copy = Math.min(raw.length, mLength);
        System.arraycopy(raw, raw.length - copy, bytes, mLength - copy, copy);
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int compareTo(IPRange other) {
        // Family first so IPv4 sorts before IPv6, then start, then end; the prefix is ignored, so
        // a subnet and the same range without a prefix are equal.
        if (mLength != other.mLength) {
            return mLength < other.mLength ? -1 : 1;
        }
        int from = mFrom.compareTo(other.mFrom);
        return from != 0 ? from : mTo.compareTo(other.mTo);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IPRange && compareTo((IPRange) o) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same fields compareTo uses, so ranges that are equal hash alike.
        return mFrom.hashCode() * 31 + mTo.hashCode() + mLength;
    }

    /**
     * True when the two ranges share an address or one starts right after the other ends.
     */
    boolean touches(IPRange other) {
        // The + 1 lets adjacent ranges count: 1-5 and 6-9 touch because 6 <= 5 + 1.
        return mLength == other.mLength
                && mFrom.compareTo(other.mTo.add(BigInteger.ONE)) <= 0
                && other.mFrom.compareTo(mTo.add(BigInteger.ONE)) <= 0;
    }

    boolean overlaps(IPRange other) {
        return mLength == other.mLength && mFrom.compareTo(other.mTo) <= 0 && other.mFrom.compareTo(mTo) <= 0;
    }

    /**
     * The smallest range holding both; only meaningful when they touch.
     */
    IPRange merge(IPRange other) {
        return new IPRange(mFrom.min(other.mFrom), mTo.max(other.mTo), mLength, null);
    }

    /**
     * What is left of this range without the other: none, one or two ranges.
     */
    List<IPRange> remove(IPRange other) {
        List<IPRange> rest = new ArrayList<>();
        if (!overlaps(other)) {
            rest.add(this);
            return rest;
        }
        if (mFrom.compareTo(other.mFrom) < 0) {
            rest.add(new IPRange(mFrom, other.mFrom.subtract(BigInteger.ONE), mLength, null));
        }
        if (mTo.compareTo(other.mTo) > 0) {
            rest.add(new IPRange(other.mTo.add(BigInteger.ONE), mTo, mLength, null));
        }
        return rest;
    }

    /**
     * The fewest subnets (address/prefix) that together cover exactly this range.
     */
    List<IPRange> toSubnets() {
        List<IPRange> subnets = new ArrayList<>();
        int bits = mLength * 8;
        BigInteger from = mFrom;
        while (from.compareTo(mTo) <= 0) {
            // The largest block aligned at from: its lowest set bit, or the whole space when from
            // is zero.
            int size = from.signum() == 0 ? bits : from.getLowestSetBit();
            BigInteger count = mTo.subtract(from).add(BigInteger.ONE);
            while (size > 0 && BigInteger.ONE.shiftLeft(size).compareTo(count) > 0) {
                size--;
            }
            BigInteger to = from.add(BigInteger.ONE.shiftLeft(size)).subtract(BigInteger.ONE);
            subnets.add(new IPRange(from, to, mLength, bits - size));
            from = to.add(BigInteger.ONE);
        }
        return subnets;
    }

    @Override
    public String toString() {
        String from = getFrom().getHostAddress();
        return mPrefix != null ? from + "/" + mPrefix : from + "-" + getTo().getHostAddress();
    }
}

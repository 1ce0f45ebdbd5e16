/*
 * Splits a 64-bit long into sign, timestamp, worker id and sequence fields from three given
 * widths, precomputes each field's maximum and shift once, and packs three values into one id.
 */
package com.galnorel.jpa.id;

/*
 * @Description 64位ID的位分配: 符号位 | 时间位 | 工作机器位 | 序列位
 */
public class BitsAllocator {

    public static final int TOTAL_BITS = Long.SIZE;

    private final int signBits;
    private final int timestampBits;
    private final int workerIdBits;
    private final int sequenceBits;

    private final long maxDeltaSeconds;
    private final long maxSequence;

    private final int timestampShift;
    private final int workerIdShift;

    public BitsAllocator(int timestampBits, int workerIdBits, int sequenceBits) {
        // The sign field takes whatever the other three leave, e.g. 64 - 28 - 22 - 13 = 1.
        this.signBits = TOTAL_BITS - timestampBits - workerIdBits - sequenceBits;
        this.timestampBits = timestampBits;
        this.workerIdBits = workerIdBits;
        this.sequenceBits = sequenceBits;
        // ~(-1L << n) gives n low one bits: for n = 13, the shift clears the low 13 bits and ~
        // flips the whole value, so the result is 8191, the largest value the field can hold.
        this.maxDeltaSeconds = ~(-1L << timestampBits);
        this.maxSequence = ~(-1L << sequenceBits);
        this.timestampShift = workerIdBits + sequenceBits;
        this.workerIdShift = sequenceBits;
    }

    public long allocate(long deltaSeconds, long workerId, long sequence) {
        // Nothing is masked here, so each value must already fit its field, with deltaSeconds ≤
        // maxDeltaSeconds and sequence ≤ maxSequence; otherwise it spills into the field beside
        // it.
        return (deltaSeconds << timestampShift) | (workerId << workerIdShift) | sequence;
    }

    public int getTotalBits() {
        return TOTAL_BITS;
    }

    public int getSignBits() {
        return signBits;
    }

    public int getTimestampBits() {
        return timestampBits;
    }

    public int getWorkerIdBits() {
        return workerIdBits;
    }

    public int getSequenceBits() {
        return sequenceBits;
    }

    public long getMaxDeltaSeconds() {
        return maxDeltaSeconds;
    }

    public long getMaxSequence() {
        return maxSequence;
    }
}

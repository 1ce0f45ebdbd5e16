/*
 * Generates long ids that pack the seconds since an epoch (2020-01-01 by default), a 10-bit worker
 * id taken from the local IP address and a 13-bit per-second sequence, using BitsAllocator. The
 * single enum constant holds all state, and nextId is synchronized, so every caller in the JVM
 * draws from one sequence. If the sequence runs out within a second, it busy-waits for the next
 * one. If the clock steps back, it does not wait; it raises a base sequence by 1024 so that ids in
 * the repeated seconds start higher. parseId splits an id back into its parts for display.
 */
package com.galnorel.jpa.id;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.galnorel.jpa.exception.ColaJpaIdException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * @Description ColaId
 */
public enum ColaId {
    /**
     * Enum singleton: the constructor runs once on first use and throws IllegalStateException if
     * the local host address cannot be resolved.
     */
    INST;

    private static final Logger log = LoggerFactory.getLogger(ColaId.class);

    private static final String defaultEpochStr = "2020-01-01";

    protected BitsAllocator bitsAllocator;

    protected String epochStr = defaultEpochStr;
    /**
     * The constructor replaces this initial value with the epoch's seconds since 1970.
     */
    protected long epochSeconds = DateUtil.second(DateUtil.parseDate(epochStr));
    /**
     * 28 bits of seconds cover 2^28 = 268,435,456 s, about 8.5 years past the epoch; 13 sequence
     * bits allow 8,192 ids per second per worker.
     */
    protected int timeBits = 28;
    protected int workerBits = 10;
    protected int seqBits = 13;

    protected long workerId;
    protected long sequence = 0L;
    protected long lastSecond = -1L;

    /**
     * Amount the base sequence rises per clock step-back; with a 13-bit sequence (maximum 8191),
     * the eighth step brings the base to 8192, which resets it to 0.
     */
    private static long stepSize = 1024L;
    /**
     * Kept across seconds: once raised, every new second starts its sequence here and not at 0.
     */
    private long basicSequence = 0L;

    ColaId() {
        this.bitsAllocator = new BitsAllocator(timeBits, workerBits, seqBits);
        InetAddress address;
        try {
            address = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("无法获得本机IP地址,请检查网络配置");
        }
        byte[] ipAddressByteArray = address.getAddress();
        workerId = (((ipAddressByteArray[ipAddressByteArray.length - 2] & 0b11) << Byte.SIZE)
                + (ipAddressByteArray[ipAddressByteArray.length - 1] & 0xff));
        this.epochStr = defaultEpochStr;
        this.epochSeconds = TimeUnit.MILLISECONDS.toSeconds(DateUtil.parseDate(defaultEpochStr).getTime());
    }

    /**
     * Moves the epoch for both nextId and parseId; ids issued before the change then decode to a
     * shifted time, and datestr must be a format DateUtil.parseDate accepts.
     */
    public void setStartDate(String datestr) {
        this.epochStr = datestr;
        this.epochSeconds = TimeUnit.MILLISECONDS.toSeconds(DateUtil.parseDate(datestr).getTime());
    }

    /**
     * Within one second the sequence is incremented and masked. For example, after 8191 the value
     * (8192 & 8191) = 0 signals exhaustion and the call waits for the next second. The id is built
     * from the delta seconds, worker id and sequence.
     */
    public synchronized long nextId() {
        long currentSecond = getCurrentSecond();

        // handleClockBackwards sets sequence and lastSecond, the second it may have waited for, before
        // the same-second branch below runs.
        if (currentSecond < lastSecond) {
            // Computed only for the log message.
            long refusedSeconds = lastSecond - currentSecond;
            log.error("发现时钟回拨,回拨秒数:{}", refusedSeconds);
            handleClockBackwards(currentSecond);
            // Example: base 0 becomes 1024, lastSecond becomes the earlier second, and the
            // same-second branch then issues sequence 1025 in that earlier second.
            currentSecond = lastSecond;
        }

        if (currentSecond == lastSecond) {
            // 同一秒内序列号自增
            sequence = (sequence + 1) & bitsAllocator.getMaxSequence();
            // 超出并发达到次数就等待
            if (sequence == 0L) {
                // Blocks inside the synchronized method until the clock passes lastSecond, so
                // other callers wait too.
                currentSecond = getNextSecond(lastSecond);
            }
        } else {
            // A new second restarts the sequence at basicSequence, 0 until the clock steps back.
            sequence = basicSequence;
        }

        // Stored so the next call can tell a repeat second, a new second or a backward step.
        lastSecond = currentSecond;

        return bitsAllocator.allocate(currentSecond - epochSeconds, workerId, sequence);
    }

    /**
     * Raises the base by 1024 and restarts the sequence there in the current, earlier second. When
     * the base reaches the sequence limit, it resets to 0 and waits for a second after lastSecond
     * so that old ids are not repeated.
     */
    private long handleClockBackwards(long currentSecond) {
        basicSequence = basicSequence + stepSize;
        /**
         * 设置步长，修改基础序列，每当序列用完会重置可以保持id生成
         */
        if (basicSequence == bitsAllocator.getMaxSequence() + 1) {
            basicSequence = 0;
            currentSecond = getNextSecond(lastSecond);
        }
        sequence = basicSequence;
        lastSecond = currentSecond;
        return bitsAllocator.allocate(currentSecond - epochSeconds, workerId, sequence);
    }

    /**
     * Decimal string form for generators whose id column is a String.
     */
    protected synchronized String nextIdStr() {
        return String.valueOf(nextId());
    }

    /**
     * Reverses the layout. Shifting left and then unsigned right keeps only the wanted bits. The
     * time delta is everything above the 23 worker and sequence bits, so an id equal to (100 <<
     * 23) | (276 << 13) | 5 gives 100 seconds after the epoch.
     */
    public String parseId(long id) {
        long totalBits = bitsAllocator.getTotalBits();
        long signBits = bitsAllocator.getSignBits();
        long timestampBits = bitsAllocator.getTimestampBits();
        long workerIdBits = bitsAllocator.getWorkerIdBits();
        long sequenceBits = bitsAllocator.getSequenceBits();
        // 解析序列号
        long sequence = (id << (totalBits - sequenceBits)) >>> (totalBits - sequenceBits);
        // 解析工作机器ID
        long workerId = (id << (timestampBits + signBits)) >>> (totalBits - workerIdBits);
        // 解析时间戳
        long deltaSeconds = id >>> (workerIdBits + sequenceBits);
        // 转换成日期时间
        Date thatTime = new Date(TimeUnit.SECONDS.toMillis(epochSeconds + deltaSeconds));
        // Formatted in the JVM's default time zone as "yyyy-MM-dd HH:mm:ss".
        String thatTimeStr = DateUtil.formatDateTime(thatTime);

        return StrUtil.format("{id:{},timestamp:{},workerid:{},sequence:{}}", id, thatTimeStr, workerId, sequence);
    }

    /**
     * Busy-waits by polling the clock; it can also throw through getCurrentSecond if the time bits
     * run out while waiting.
     */
    private long getNextSecond(long lastTimestamp) {
        long timestamp = getCurrentSecond();
        while (timestamp <= lastTimestamp) {
            timestamp = getCurrentSecond();
        }
        return timestamp;
    }

    /**
     * Refuses to produce ids once seconds since the epoch exceed what the timestamp bits hold,
     * throwing ColaJpaIdException.
     */
    private long getCurrentSecond() {
        long currentSecond = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (currentSecond - epochSeconds > bitsAllocator.getMaxDeltaSeconds()) {
            throw new ColaJpaIdException("时间位数已经用尽,拒绝生成ID,当前:" + currentSecond);
        }

        return currentSecond;
    }
}

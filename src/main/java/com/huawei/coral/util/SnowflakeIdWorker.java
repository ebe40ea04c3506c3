/*
 * Builds 64-bit IDs from four fields: milliseconds since TM_START shifted left 22, a 5-bit
 * data-center id, a 5-bit worker id and a 12-bit sequence within the millisecond. nextId keeps
 * lastTimestamp and sequence across calls under the instance lock. When the clock goes backwards,
 * it keeps issuing IDs on the last timestamp until real time passes it. A static instance created
 * at class load, with ids derived from the local address, serves generateId. currentTimeGen and
 * tilNextMillis are protected so a subclass can supply the clock.
 */
package com.huawei.coral.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * 雪花算法配置.
 */
@Slf4j
public class SnowflakeIdWorker {

    /**
     * 开始时间截 (2017-03-10).
     */
    private static final long TM_START = 1489111610226L;

    /**
     * 机器id所占的位数.
     */
    private static final long WORKER_ID_BITS = 5L;

    /**
     * 数据标识id所占的位数.
     */
    private static final long DATA_CENTER_ID_BITS = 5L;

    /**
     * 支持的最大机器id，结果是31 (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数).
     */
    private static final long MAX_WORK_ID = ~(-1L << WORKER_ID_BITS);

    /**
     * 支持的最大数据标识id，结果是31.
     */
    private static final long MAX_DATA_CENTER_ID = ~(-1L << DATA_CENTER_ID_BITS);

    /**
     * 序列在id中占的位数.
     */
    private static final long SEQUENCE_BITS = 12L;

    /**
     * 机器ID向左移12位.
     */
    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;

    /**
     * 数据标识id向左移17位(12+5).
     */
    private static final long DATA_CENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;

    /**
     * 时间截向左移22位(5+5+12).
     */
    private static final long TM_LEFT_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATA_CENTER_ID_BITS;

    /**
     * 生成序列的掩码，这里为4095 (0b111111111111=0xfff=4095).
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    /**
     * 工作机器ID(0~31).
     */
    private long workerId;

    /**
     * 数据中心ID(0~31).
     */
    private long dataCenterId;

    /**
     * 毫秒内序列(0~4095).
     */
    private long sequence = 0L;

    /**
     * 上次生成ID的时间截.
     */
    private long lastTimestamp = -1L;

    /**
     * 是否发生时间回退标记.
     */
    private boolean isBackWordsFlag = false;

    /**
     * 是否为第一次检测到时间回退标记.
     */
    private boolean isFirstBackWordsFlag = true;

    /**
     * 回退开始时间.
     */
    private long backBaseTimestamp = -1L;

    /**
     * Created during class initialisation, so the host-address lookups in getWorkId and
     * getDataCenterId run once, before the first generateId call.
     */
    private static SnowflakeIdWorker idWorker = new SnowflakeIdWorker(getWorkId(), getDataCenterId());

    /**
     * 构造函数.
     *
     * @param workerId     工作ID (0~31)
     * @param dataCenterId 数据中心ID (0~31)
     */
    public SnowflakeIdWorker(long workerId, long dataCenterId) {
        // Ids above 31 would overflow their 5 bits into the neighbouring fields.
        if (workerId > MAX_WORK_ID || workerId < 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "workerId can't be greater than %d or less than 0", MAX_WORK_ID));
        }
        if (dataCenterId > MAX_DATA_CENTER_ID || dataCenterId < 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "dataCenterId can't be greater than %d or less than 0", MAX_DATA_CENTER_ID));
        }
        this.workerId = workerId;
        this.dataCenterId = dataCenterId;
    }

    /**
     * 获得下一个ID (该方法是线程安全的).
     *
     * @return SnowflakeId
     */
    public synchronized long nextId() {
        long timestamp = currentTimeGen();

        // 已发生时间回退时：当前时间仍落后且不早于回退开始时间则沿用上次时间戳，追上后恢复正常
        if (isBackWordsFlag) {
            if (timestamp < lastTimestamp && timestamp >= backBaseTimestamp) {
                timestamp = lastTimestamp;
            } else if (timestamp > lastTimestamp) {
                isBackWordsFlag = false;
                isFirstBackWordsFlag = true;
                log.info("Time has returned to normal: {}", timestamp);
            }
        }

        // 发生了时间回拨，直接将当前时间戳调整为上个时间戳
        if (timestamp < lastTimestamp) {
            timestamp = lastTimestamp;
            isBackWordsFlag = true;

            // Example: with lastTimestamp 1000 and clock 990, this ID uses 1000 and
            // backBaseTimestamp becomes 1000. Later rollback calls skip this block until the mode
            // ends.
            if (isFirstBackWordsFlag) {
                backBaseTimestamp = timestamp;
                isFirstBackWordsFlag = false;
                log.info("Clock callback has occurred: {}", backBaseTimestamp);
            }
        }

        // 如果当前时间与上一次时间戳相同，那么序列号增加
        if (lastTimestamp == timestamp) {
            // Masking wraps 4095 to 0. A 0 means all 4096 values of this millisecond are used, so
            // the ID must move to a later millisecond with sequence 0.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // backWordsFlag为true时，说明发生了时间回拨，需要对lastTimestamp+1，不能对当前时间+1
                if (isBackWordsFlag) {
                    lastTimestamp = lastTimestamp + 1;
                    timestamp = lastTimestamp;
                } else {
                    // 毫秒内序列溢出
                    timestamp = tilNextMillis(lastTimestamp);
                }
            }
        } else {
            // 时间戳改变，毫秒内序列重置
            sequence = 0L;
        }

        // In rollback mode lastTimestamp moves only on sequence overflow, so following calls keep
        // counting on the pre-rollback time.
        if (!isBackWordsFlag) {
            // 记录最近生成的id的时间戳
            lastTimestamp = timestamp;
        }

        // Example: 1000 ms after TM_START, data center 2, worker 3 and sequence 5 give 4194304000
        // + 262144 + 12288 + 5 = 4194578437.
        return ((timestamp - TM_START) << TM_LEFT_SHIFT)
            | (dataCenterId << DATA_CENTER_ID_SHIFT)
            | (workerId << WORKER_ID_SHIFT)
            | sequence;
    }

    /**
     * 阻塞到下一个毫秒，直到获得新的时间戳.
     *
     * @param lastTimestamp 上次生成ID的时间截
     * @return 当前时间戳
     */
    protected long tilNextMillis(long lastTimestamp) {
        // Spins without sleeping; when called from nextId, it holds the instance lock while it
        // waits.
        long timestamp = currentTimeGen();
        // 如果当前时间依然在原来的毫秒上，则一直阻塞直到获取到最新的一毫秒
        while (timestamp <= lastTimestamp) {
            timestamp = currentTimeGen();
        }
        return timestamp;
    }

    /**
     * 返回以毫秒为单位的当前时间.
     *
     * @return 当前时间(毫秒)
     */
    protected long currentTimeGen() {
        return System.currentTimeMillis();
    }

    /**
     * <p>
     * 根据本机地址计算机器id，无法获取本机地址时随机生成.
     * </p>
     */
    private static Long getWorkId() {
        try {
            String hostAddress = InetAddress.getLocalHost().getHostAddress();
            int[] ints = StringUtils.toCodePoints(hostAddress);
            int sums = 0;
            for (int intPoint : ints) {
                sums += intPoint;
            }
            return sums % (MAX_WORK_ID + 1);
        } catch (UnknownHostException e) {
            return SecureRandomUtil.getInstance().longs(1L, 0L, MAX_WORK_ID + 1).findFirst().getAsLong();
        }
    }

    /**
     * <p>
     * 数据标识id部分.
     * </p>
     */
    private static Long getDataCenterId() {
        // Uses the last two bytes of the interface's hardware address, or of the IP when there is
        // none, as a 16-bit number. It drops the low 6 bits and takes the result mod 32: 0x12,
        // 0x34 give 4660 >> 6 = 72, and 72 % 32 = 8. No interface or fewer than two bytes gives 1;
        // an exception leaves 0.
        long id = 0L;
        try {
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            if (network == null) {
                id = 1L;
            } else {
                byte[] machine = network.getHardwareAddress();
                if (machine == null && ip != null) {
                    machine = ip.getAddress();
                }
                if (machine != null && machine.length >= 2) {
                    // The masks undo sign extension, so byte 0xF0 counts as 240, not -16.
                    id = ((0x000000FF & (long) machine[machine.length - 1])
                            | (0x0000FF00 & (((long) machine[machine.length - 2]) << 8))) >> 6;
                } else {
                    id = 1L;
                }
            }
        } catch (Exception e) {
            log.error("required dataCenter id error.", e);
        }
        return id % (MAX_DATA_CENTER_ID + 1);
    }

    /**
     * 使用默认实例生成ID.
     */
    public synchronized static Long generateId() {
        // Takes the class lock, then idWorker's lock inside nextId.
        return idWorker.nextId();
    }
}

package com.garneno.yvan.oss.util.component;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdFactory {

  private static final Logger log = LoggerFactory.getLogger(IdFactory.class);
  private Integer moduleId = 3;
  private final long workerId = 1L;
  private final static long fromTime = 1288834974657L;
  private final static long workerIdBits = 5L;
  private final static long dataCenterIdBits = 5L;
  private final static long sequenceBits = 12L;
  private final static long workerIdShift = sequenceBits;
  private final static long dataCenterIdShift = sequenceBits + workerIdBits;
  private final static long timestampLeftShift = sequenceBits + workerIdBits + dataCenterIdBits;
  private final static long sequenceMask = -1L ^ (-1L << sequenceBits);

  private long lastTimestamp = -1L;
  private long sequence = 0L;

  @PostConstruct
  public void init() {
    log.debug("serverId = {}, workId = {}", moduleId, workerId);
  }

  public synchronized long getId() {
    long timestamp = currentTime();
    if (timestamp < this.lastTimestamp) {
      log.warn("服务器时间被修改！");
      moduleId++;
      if (moduleId > ~(-1L << dataCenterIdBits)) {
        moduleId = 1;
      }
    }
    if (this.lastTimestamp == timestamp) {
      sequence = (sequence + 1) & sequenceMask;
      if (sequence == 0) {
        timestamp = tilNextMillis(lastTimestamp);
      }
    } else {
      sequence = 0L;
    }

    lastTimestamp = timestamp;

    return ((timestamp - fromTime) << timestampLeftShift)
        | (moduleId << dataCenterIdShift) | (workerId << workerIdShift) | sequence;
  }


  private long tilNextMillis(final long lastTimestamp) {
    long timestamp = currentTime();
    while (timestamp <= lastTimestamp) {
      timestamp = currentTime();
    }
    return timestamp;
  }

  private long currentTime() {
    return System.currentTimeMillis();
  }
}

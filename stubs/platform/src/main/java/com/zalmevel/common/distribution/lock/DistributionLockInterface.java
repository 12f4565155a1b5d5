// Stands in for the host platform.
package com.zalmevel.common.distribution.lock;

/**
 * Stand-in for the host platform: a lock by name, shared by the whole program.
 */
public interface DistributionLockInterface {

    /** Takes the lock, waiting at most the given seconds; true when it was taken. */
    boolean tryLock(String key, int seconds);

    void unLock(String key);
}

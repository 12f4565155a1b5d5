/*
 * Declares two resign-conversion operations, each taking a parameter map and returning a result
 * map, exposed as a Spring component.
 */
package com.zalmevel.seconddev.chapanda.beisen.service;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface ConversionResignService {
    /**
     * 离职折算
     */
    Map<String, Object> resignConversion(Map<String, Object> paraMap);

    Map<String, Object> resignConversion2(Map<String, Object> paraMap);
}

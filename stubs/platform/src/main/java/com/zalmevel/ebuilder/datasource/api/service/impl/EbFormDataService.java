package com.zalmevel.ebuilder.datasource.api.service.impl;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the form data service bean that parts inject; they call none of
 * its members, and read and write form rows through the data set service.
 */
@Service
public class EbFormDataService {
}

package com.evtenor.model;

/**
 * One contact shown under a GroupSortsEntity header.
 */
public class ContantEntity {
}

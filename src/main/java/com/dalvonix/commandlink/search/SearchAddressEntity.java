package com.dalvonix.commandlink.search;

/**
 * An address found by PlaEventService.searchAddress (no caller reads its fields).
 */
public class SearchAddressEntity {
}

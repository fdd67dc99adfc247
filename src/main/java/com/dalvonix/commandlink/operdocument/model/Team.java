package com.dalvonix.commandlink.operdocument.model;

import java.io.Serializable;

/**
 * One response team as v1/gud/getGudTeam lists it (GudEventService); no screen reads its fields.
 */
public class Team implements Serializable {
}

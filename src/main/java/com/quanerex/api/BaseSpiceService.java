/*
 * Abstract RoboSpice service base with no members of its own.
 */
package com.quanerex.api;

import com.octo.android.robospice.SpiceService;

public abstract class BaseSpiceService extends SpiceService {

}

/*
 * A single callback that receives one guide Program on success.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.guide.Program;

public interface EpgProgramListener {

    void onProgramSuccess(Program program);
}

/* Stand-in for the host platform's conversion plug-in base, not the host itself. */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public abstract class AbstractConvertPlugIn {

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }
}

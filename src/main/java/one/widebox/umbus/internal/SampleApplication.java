/*
 * Tinker application shell that enables all patch types and hands real application behaviour to
 * SampleApplicationLike through TinkerLoader.
 */
package one.widebox.umbus.internal;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {
    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "one.widebox.umbus.internal.SampleApplicationLike",
            "com.tencent.tinker.loader.TinkerLoader", false);
    }
}

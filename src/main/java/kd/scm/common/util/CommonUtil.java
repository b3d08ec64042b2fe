/*
 * Turns a failed OperationResult into a KDBizException whose text is the result message followed
 * directly by every error or validation entry, joined with single spaces.
 */
package kd.scm.common.util;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 操作未成功时抛出带有操作提示信息的业务异常
     */
    public static void check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage() + String.join(" ", result.getAllErrorOrValidateInfo()));
        }
    }
}

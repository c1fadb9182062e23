/*
 * Wraps a failed SAF copy in a coded error that carries the destination path and its non-null
 * cause.
 */
package com.talbetra.rcpfileio

import expo.modules.kotlin.exception.CodedException

class CopieSafEchoueeException(path: String, cause: Throwable) :
    CodedException(
        "ERR_RCP_SAF_COPY_FAILED",
        "Copie SAF interrompue vers : $path",
        cause
    )

/*
 * Reports an unreadable SAF source as a coded error naming the URI; the cause may be null.
 */
package com.talbetra.rcpfileio

import expo.modules.kotlin.exception.CodedException

class SourceSafIllisibleException(uri: String, cause: Throwable?) :
    CodedException(
        "ERR_RCP_SAF_SOURCE_UNREADABLE",
        "Source SAF illisible : $uri",
        cause
    )

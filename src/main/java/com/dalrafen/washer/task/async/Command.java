/*
 * Lists the kinds of job a ParamSets can ask LongTimeTask to run.
 */
package com.dalrafen.washer.task.async;

public enum Command {
    RequestProtoApi,
    RequestNetByteArray,
    RequestNetString,
    RequestNetBitmap,
    GetUrlFileName,
    CleanWifi,
    ResetSystem,
    CleanCache,
}

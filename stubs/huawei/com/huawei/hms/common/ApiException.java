// Stand-in for Huawei HMS in this project, written from its callers: the error an HMS call may
// throw.
package com.huawei.hms.common;

public class ApiException extends Exception {
}

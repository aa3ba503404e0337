// Stand-in for NoHttp's request methods (com.yanzhenjie.nohttp.RequestMethod).
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}

// Stand-in for the framework's HTTP method type com.ihs.commons.a.a.b.d.
package com.ihs.commons.a.a.b;

public enum d {
    POST
}

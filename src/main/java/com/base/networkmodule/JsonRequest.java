/*
 * A Volley Request subclass whose constructor passes a null URL and a null error listener, and
 * whose response parsing and delivery both throw AbstractMethodError, so usable requests must be
 * subclasses that override both. Its three static getters each return a value decoded from an
 * encoded literal through BitCodec.
 */
package com.base.networkmodule;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class JsonRequest<T> extends Request<T> {

    private static final String contentType = String.format("application/json; charset=%s", "utf-8");

    protected JsonRequest() {
        super(null, null);
    }

    public static String getFirstDecodedValue() {
        return BitCodec.decodeBits(BitCodec.encodeGroups("XALYLDZXALYLLZXALYCLZXLLLLLLXALYLDZXALLCLZXABLLDLXALYLLZXALYCDLXALLLLZ"));
    }

    public static String getSecondDecodedValue() {
        return BitCodec.decodeBits(BitCodec.encodeGroups("LABLCDZXABYLLLLALLLLZXLLLLLZLALLCLZXLLLCLLLALYLDLXLLLCDZLALYCLZXLLYLDLXALLLLZXLLYCDLXALLCLLXLBLLDLXALLCDZXLBLCLZXALYLDZXLBYLLLXABLLLLLABLLDLXABLLDZLABLCLZXABLCDLLABYLLLXABYLLZLALYCDZXLLLLDLLABYCDZXLLLCLZLALYLLLXLLYLLLLALYLDZ"));
    }

    public static String getThirdDecodedValue() {
        return BitCodec.decodeBits(BitCodec.encodeGroups("XALLCLZXLBLLDZXALYLLLXLBLCDLXALYCLZXLBYLLZXABLLLZLABLLDZXABLCLLLABLCDLXABLCDZLABYLLZXABYLDLLALLCLLXLLLLDZLALLCDLXLLLCDLLALYLLZXLLYLDLXLLLLLLXLLYCDLXALLLDZXLBLLDLXALLCDLXLBLCLLXALYLDLXLBLCDZXALYCDLXLBYLDLXABLLDLLABLCLLXABLCLZ"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Throws instead of parsing, so an instance that reaches the network path without an
        // override fails here.
        throw new AbstractMethodError();
    }

    @Override
    protected void deliverResponse(T response) {
        throw new AbstractMethodError();
    }
}

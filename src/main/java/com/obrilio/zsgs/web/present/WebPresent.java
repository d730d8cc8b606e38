/*
 * Declares the presenter calls a web screen makes: a database query, a file upload, and teardown.
 */
package com.obrilio.zsgs.web.present;

import java.util.ArrayList;
import java.util.HashMap;

public interface WebPresent {

    String queryDatabase(HashMap<String,String> map);

    void upLoadFile(HashMap<String,String> map,ArrayList<String> arrayList);

    void destory();

}

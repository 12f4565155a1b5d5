/*
 * Finds the owner and observer sections inside a map-style text of key=value pairs in braces,
 * which is not JSON, and pulls the open_id value out of each by plain string searching. The text
 * is cut at whichever keyword comes later, so each slice holds only its own section. Then the
 * value between "open_id=" and the next comma is taken. A separate helper reads an InputStream
 * fully into a byte array through a 4096-byte buffer.
 */
package com.zalmevel.seconddev.chapanda.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class test12 {
    public static void main(String[] args) {

        String data = "{owner={tenant_key=example_tenant_key, id={open_id=ou_example_open_id, union_id=on_example_union_id}},observer={tenant_key=example_tenant_key, id={open_id=ou_example_open_id, union_id=on_example_union_id}}, profile_scene_id=scene-4}";

        // Both keywords must be present, because a missing one would make indexOf return -1 and
        // the substring calls would throw.
        if (data.contains("observer") && data.contains("owner")) {
            int oberIndex = data.indexOf("observer");
            int ownerIndex = data.indexOf("owner");
            System.out.println("oberIndex:" + oberIndex);
            System.out.println("ownerIndex:" + ownerIndex);

            String ownerOpenId = "";
            String oberOpenId = "";

            // The earlier section runs from its keyword up to the later keyword, and the later
            // section runs to the end of the text. The sample begins with {owner=, so ownerIndex
            // is 1, observer comes later, and the else branch runs.
            if (oberIndex <= ownerIndex) {
                String ownerData = data.substring(ownerIndex, data.length());
                String oberData = data.substring(oberIndex, ownerIndex);

                System.out.println("ownerData:{}" + ownerData);
                System.out.println("oberData:{}" + oberData);
                // 所有者 open_id
                if (ownerData.contains("open_id")) {
                    // Adding 8 skips the seven letters of open_id plus the equals sign, so the
                    // slice starts at the id itself.
                    ownerData = ownerData.substring(ownerData.indexOf("open_id") + 8);
                    if (ownerData.contains(",")) {
                        // The id ends at the first comma; if no comma follows, ownerOpenId stays
                        // empty.
                        ownerOpenId = ownerData.substring(0, ownerData.indexOf(","));
                    }
                }
                // 观察者 open_id
                if (oberData.contains("open_id")) {
                    oberData = oberData.substring(oberData.indexOf("open_id") + 8);

                    System.out.println("oberData:" + oberData);
                    if (oberData.contains(",")) {
                        oberOpenId = oberData.substring(0, oberData.indexOf(","));
                    }
                }


            } else {

                // Here observer comes second. In the sample, ownerData is the owner block up to
                // observer, and oberData runs from observer to the end, including
                // profile_scene_id.
                String oberData = data.substring(oberIndex, data.length());
                String ownerData = data.substring(ownerIndex, oberIndex);

                System.out.println("ownerData:{}" + ownerData);
                System.out.println("oberData:{}" + oberData);
                // 所有者 open_id
                if (ownerData.contains("open_id")) {
                    ownerData = ownerData.substring(ownerData.indexOf("open_id") + 8);
                    if (ownerData.contains(",")) {
                        ownerOpenId = ownerData.substring(0, ownerData.indexOf(","));
                    }
                }
                // 观察者 open_id
                if (oberData.contains("open_id")) {
                    oberData = oberData.substring(oberData.indexOf("open_id") + 8);

                    System.out.println("oberData:" + oberData);
                    if (oberData.contains(",")) {
                        // In the sample a comma comes straight after the observer id and before
                        // union_id, so only the id is kept.
                        oberOpenId = oberData.substring(0, oberData.indexOf(","));
                    }
                }
            }

            System.out.println("ownerOpenId:" + ownerOpenId);
            System.out.println("oberOpenId:" + oberOpenId);
        }


    }

    /**
     * Reads until read returns -1, appending only bytesRead bytes each time because a read may
     * fill the buffer only partly. available is printed as an estimate and sizes nothing.
     */
    public static byte[] convertInputStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        System.out.println("inputStream2:{}" + inputStream.available());
        byte[] buffer = new byte[4096]; // 缓冲区大小
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteStream.write(buffer, 0, bytesRead);
        }
        System.out.println("byteStream:{}" + byteStream.toByteArray().length);
        return byteStream.toByteArray();
    }

}

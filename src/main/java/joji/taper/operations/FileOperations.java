package joji.taper.operations;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStoreException;

public class FileOperations {

    FileConnection source;
    InputStream in = null;
    OutputStream out = null;
    StoreOperation operation = new StoreOperation();

    public void restoreFile(String fileName) throws IOException, Exception {
        String path = "";

        try {


            String files = operation.getRecord("files@list") == null ? "" : operation.getRecord("files@list");

            // Rebuild the comma-separated list of hidden files without this one
            String newString = "";
            if (!files.trim().equals("")) {

                int beginIndex = 0;
                int endIndex = 0;
                // Entries end with a comma, so each pass takes the text before the first comma.
                // The loop stops once no comma remains.
                while (files.indexOf(",") > 0) {
                    endIndex = files.indexOf(",");
                    String tmp = files.substring(beginIndex, endIndex).trim();
                    files = files.substring(endIndex + 1).trim();
                    if (!fileName.equals(tmp.trim())) {
                        newString += tmp + ",";
                    }
                }

            }

            path = operation.getRecord(fileName).trim();
            source = (FileConnection) Connector.open(path);
            int counter = 0;
            if (source.exists()) {
                String type = path.substring(path.indexOf(".") + 1);
                path = path.substring(0, path.indexOf("."));
                while (source.exists()) {
                    source.close();
                    source = (FileConnection) Connector.open(path + counter + "." + type);
                    counter++;
                }
            }

            if (!source.exists()) {
                source.create();
            }

            out = source.openOutputStream();
            byte[] data = operation.getBytes(fileName + ".zt");
            out.write(data);
            out.close();
            source.close();

            // The list is stored only once the file is written, so a failure keeps the name listed.
            operation.storeRecord(newString, "files@list");
            operation.deleteRecord(fileName);
            operation.deleteRecord(fileName + ".zt");

        } catch (Exception ex) {
            // Any failure becomes a new exception holding only the name, and the original cause is
            // dropped.
            throw new Exception("path:\n" + fileName);
        }
    }

    public void hidefile(String path, String fileName) throws Exception {

        try {

            String files = operation.getRecord("files@list") != null && !operation.getRecord("files@list").equals("") ? operation.getRecord("files@list") : "";


            String previousFiles = operation.getRecord("files@list") == null ? "" : operation.getRecord("files@list").trim();
            // Prefix the name with a counter when it is already in the list
            if (!files.trim().equals("")) {
                int counter = 0;
                int beginIndex = 0;
                int endIndex = 0;
                String tmp;
                // Each match prefixes a counter, so a second "a.txt" is listed as "0a.txt", and
                // the whole list is compared again with the prefixed name.
                while (files.trim().indexOf(",") > 0) {
                    endIndex = files.indexOf(",");
                    tmp = files.substring(beginIndex, endIndex).trim();
                    files = files.substring(endIndex + 1).trim();
                    if (fileName.equals(tmp.trim())) {
                        fileName = counter + fileName;
                        counter++;
                        files = previousFiles;
                    }
                }

            }
            moveFile(path, fileName);

            // The path is stored under the possibly prefixed name, which is the key restoreFile
            // reads back.
            operation.storeRecord(path.trim(), fileName.trim());
            // The list is extended after the move, so a failed move leaves the name unlisted.
            operation.storeRecord(previousFiles.trim() + fileName + ",", "files@list");

        } catch (Exception ex) {
            throw new Exception(path);
        }
    }

    public void moveFile(String sourcepath, String filename)
            throws IOException, RecordStoreException, Exception {
        try {
            source = (FileConnection) Connector.open(sourcepath);

            in = source.openInputStream();
            byte[] buf = new byte[(int) source.fileSize()];
            new DataInputStream(in).readFully(buf);
            operation.storeRecord(buf, filename + ".zt");

            deleteFile(source);

        } catch (Exception ex) {
            throw new Exception("move file");
        } finally {

            try {
                if (in != null) {
                    in.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (IOException ex) {
                throw ex;
            }
        }
    }

    /**
     * A failed delete is thrown on, so moveFile fails and the source is not listed as hidden.
     */
    private void deleteFile(FileConnection file) throws IOException {
        try {
            file.delete();
        } catch (IOException ex) {
            throw ex;
        }
    }
}

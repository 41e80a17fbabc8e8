/* Stand-in for the host platform's print service helper: hands print jobs to the print service stand-in. */
package kd.bos.print.service;

import java.io.InputStream;

import kd.bos.mservice.print.PrintServiceImp;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {
    private BosPrintServiceHelper() {
    }

    public static PrtAttach execPrint(PrintWork work) {
        return new PrintServiceImp().execPrint(work);
    }

    public static void doPrintDirect(String printerId, PrintWork work) {
        new PrintServiceImp().doPrintDirect(printerId, work);
    }

    public static InputStream getFileInputStream(String filePath) {
        return new PrintServiceImp().getFileInputStream(filePath);
    }
}

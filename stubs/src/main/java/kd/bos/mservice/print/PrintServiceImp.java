/*
 * Stand-in for the host platform's print service. Printing a job makes one small PDF-like document
 * per row of each task (naming the form, template, row id and language), keeps it in the attachment
 * file service under "print/<task id>/<file name>" and returns the files as a PrtAttach; a direct
 * print also keeps the result under the printer id, where getPrintedJobs shows it.
 */
package kd.bos.mservice.print;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.DataStore;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class PrintServiceImp {
    private static DistributeSessionlessCache distributeCache =
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("print");
    private static final Map<String, List<PrtAttach>> PRINTED = new HashMap<>();

    public PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach(String.valueOf(DataStore.genId()));
        for (PrintTask task : work.getTaskList()) {
            List<Object> pkIds = task.getPkIds() == null ? new ArrayList<>() : task.getPkIds();
            for (Object pkId : pkIds) {
                String fileName = task.getFormId() + "_" + pkId + ".pdf";
                String text = "%PDF-1.4\n% print stand-in\nform: " + task.getFormId() + "\ntemplate: " + task.getTplId()
                        + "\npk: " + pkId + "\nlang: " + work.getPrintLang() + "\n%%EOF\n";
                String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName,
                        "print/" + attach.getTaskId() + "/" + fileName,
                        new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
                attach.getAttachDetail().add(new PrtAttach.AttachDetail(String.valueOf(DataStore.genId()), fileName, path));
            }
        }
        return attach;
    }

    public void doPrintDirect(String printerId, PrintWork work) {
        PrtAttach attach = execPrint(work);
        synchronized (PRINTED) {
            PRINTED.computeIfAbsent(printerId, key -> new ArrayList<>()).add(attach);
        }
    }

    public InputStream getFileInputStream(String filePath) {
        return FileServiceFactory.getAttachmentFileService().getInputStream(filePath);
    }

    /** The jobs printed on the printer so far. */
    public static List<PrtAttach> getPrintedJobs(String printerId) {
        synchronized (PRINTED) {
            return new ArrayList<>(PRINTED.getOrDefault(printerId, new ArrayList<>()));
        }
    }
}

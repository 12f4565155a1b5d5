// Stands in for the host platform: turns a request into a document. It is a plain renderer, not
// the platform's: one PDF page of text lines (the request's name, then each column of its main form
// row as "name: value"), whatever the layout asked for; characters outside Latin-1 are written as
// backslash-u escapes. The file is stored through the host's file upload service.
package com.zalmevel.workflow.core.services;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileParamDto;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileResultDto;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Service
public class WfcTodocExecResultServiceImpl implements WfcTodocExecResultService {

    @Autowired
    private WfcGetRequestDataRest wfcGetRequestDataRest;

    @Autowired
    private FileUploadService fileUploadService;

    /** The PDF's file id when a PDF was asked for; null when the request does not exist. */
    @Override
    public WfToDocFileResultDto wfToDocFile(WfToDocFileParamDto paramDto, WeaUser weaUser) {
        Map<String, Object> request = wfcGetRequestDataRest.getRequestInfoAndFormDataNameMap(null, paramDto.getRequestId());
        if (request.isEmpty()) {
            return null;
        }
        WfToDocFileResultDto result = new WfToDocFileResultDto();
        if (paramDto.isPdf()) {
            List<String> lines = new ArrayList<>();
            lines.add(String.valueOf(request.get("requestname")));
            for (Object formData : (List<?>) request.get("formDatas")) {
                Map<?, ?> field = (Map<?, ?>) formData;
                lines.add(field.get("fieldId") + ": " + field.get("content"));
            }
            RemoteUploadParam upload = new RemoteUploadParam(paramDto.getRequestId() + ".pdf",
                    String.valueOf(System.currentTimeMillis()), "workflow");
            FileObj file = fileUploadService.uploadLocalFile(pdf(lines), weaUser.getUserId(), "application/pdf", upload);
            result.setPdfFileId(file.getId());
        }
        return result;
    }

    /** A one-page PDF that shows the lines in Helvetica. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(escape(line)).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (Integer offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String line) {
        StringBuilder escaped = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c > 0xff || c < 0x20) {
                escaped.append(String.format("\\\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}

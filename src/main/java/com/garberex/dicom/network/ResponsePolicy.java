package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

/**
 * Decides how a server answers an associate request.
 */
public class ResponsePolicy {

    /**
     * Rejects a request whose called AE title is not calledTitle, or whose calling AE title is not
     * among callingTitles (unless acceptAnyCallingTitle). Otherwise acknowledges it: each
     * presentation context is accepted with transferSyntax if its abstract syntax is one of
     * abstractSyntaxes and transferSyntax is among those proposed.
     */
    public static Response prepareResponse(Request request, String calledTitle, String[] callingTitles,
            int[] abstractSyntaxes, int transferSyntax, boolean acceptAnyCallingTitle) throws IllegalValueException {
        // A null calledTitle accepts any called AE title.
        if (calledTitle != null && !calledTitle.equals(request.getCalledTitle()))
            return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER,
                    Reject.USER_CALLED_AETITLE_NOT_RECOGNIZED);
        // If acceptAnyCallingTitle is false, a null callingTitles rejects every caller, because
        // contains() returns false.
        if (!acceptAnyCallingTitle && !contains(callingTitles, request.getCallingTitle()))
            return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER,
                    Reject.USER_CALLING_AETITLE_NOT_RECOGNIZED);
        Acknowledge ack = new Acknowledge();
        ack.setCalledTitle(request.getCalledTitle());
        ack.setCallingTitle(request.getCallingTitle());
        // The acknowledge echoes the proposed max PDU size.
        ack.setMaxPduSize(request.getMaxPduSize());
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            int result = Acknowledge.ABSTRACT_SYNTAX_NOT_SUPPORTED;
            // Abstract syntaxes match by table constant. A match only raises the result to
            // TRANSFER_SYNTAXES_NOT_SUPPORTED; a matching transfer syntax must then lift it to
            // ACCEPTANCE.
            for (int a = 0; a < abstractSyntaxes.length; a++)
                if (request.getAbstractSyntax(i).getConstant() == abstractSyntaxes[a])
                    result = Acknowledge.TRANSFER_SYNTAXES_NOT_SUPPORTED;
            if (result == Acknowledge.TRANSFER_SYNTAXES_NOT_SUPPORTED)
                for (int t = 0; t < request.getTransferSyntaxes(i); t++)
                    if (request.getTransferSyntax(i, t).getConstant() == transferSyntax)
                        result = Acknowledge.ACCEPTANCE;
            // Every context, accepted or not, is answered with the same transferSyntax.
            ack.addPresentationContext(request.getID(i), result, transferSyntax);
        }
        return ack;
    }

    private static boolean contains(String[] titles, String title) {
        if (titles != null)
            for (int i = 0; i < titles.length; i++)
                if (titles[i].equals(title))
                    return true;
        return false;
    }
}

/*
 * A flow step that is shown only while the shared picture uploader reports pictures not yet
 * uploaded; the listing and the calling activity are ignored.
 */
package com.quanerex.activities.syi.cross;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;
import com.quanerex.util.SYIPictureUploader;

public class PreCongratsFlowStep extends FlowStep{


    public PreCongratsFlowStep(StepName name, StepType type) {
        super(name, type);
    }

    @Override
    public boolean shouldShowStep(List listDTO, SellFlowActivity caller) {
        SYIPictureUploader pictureUploader= SYIPictureUploader.getInstance();

        return !pictureUploader.arePicturesUploaded();
    }

}

package com.syratec.datamodel.entities.customer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.PDQuestionValue;

import org.junit.jupiter.api.Test;

class PDCampaignTest {

    @Test
    void removingAQuestionWithoutSessionFlagsItDeletedForIdsAbove127() {
        PDCampaign campaign = new PDCampaign(1L);
        PDQuestion question = new PDQuestion(1000L);
        campaign.getPDQuestions().add(question);
        PDQuestionValue value = new PDQuestionValue();
        value.setId(Long.valueOf(1000L));

        campaign.removePDQuestion(null, value);

        assertTrue(question.getDeleted());
    }
}

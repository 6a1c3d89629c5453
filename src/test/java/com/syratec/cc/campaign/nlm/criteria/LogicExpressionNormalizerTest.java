package com.syratec.cc.campaign.nlm.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LogicExpressionNormalizerTest {

    /**
     * XOR is rewritten with AND, OR and NOT, and the output text is compared exactly.
     */
    @Test
    void xorOfAnOrChainKeepsTheOrGrouped() throws Exception {
        // (1 OR 2) XOR 3; the OR operand must stay bracketed inside the AND
        assertEquals("(3 AND (NOT 2 AND NOT 1)) OR (NOT 3 AND (2 OR 1))",
                new LogicExpressionNormalizer("1 OR 2 XOR 3").normalize());
    }
}

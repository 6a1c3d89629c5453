package com.syratec.cti.verint.ris;

public class AgentMgmtPrimarySecondary implements AgentManagement {
}

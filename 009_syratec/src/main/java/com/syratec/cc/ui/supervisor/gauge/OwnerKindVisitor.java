/*
 * Double-dispatch target for OwnerKind.visit, with one callback per OwnerKind constant.
 */
package com.syratec.cc.ui.supervisor.gauge;

public interface OwnerKindVisitor {

  public void visitAgent();

  public void visitCampaign();

  public void visitSkill();

  public void visitStation();

  public void visitChatSession();

  public void visitUserSession();

  public void visitCampaignList();
}

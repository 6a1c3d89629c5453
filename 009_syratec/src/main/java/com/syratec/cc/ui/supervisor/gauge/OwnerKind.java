/*
 * Lists the kinds of gauge owner and lets callers branch on a kind without a switch. Each
 * constant's visit calls exactly one matching OwnerKindVisitor method, so a new constant needs its
 * own override and, usually, a new visitor method.
 */
package com.syratec.cc.ui.supervisor.gauge;

public enum OwnerKind {
  AGENTS {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitAgent();
    }
  },

  CAMPAIGNS {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitCampaign();
    }
  },

  SKILLS {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitSkill();
    }
  },

  STATIONS {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitStation();
    }
  },

  CHAT_SESSIONS {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitChatSession();
    }
  },

  USER_SESSIONS {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitUserSession();
    }
  },

  CAMPAIGN_LIST {
    @Override
    public void visit(OwnerKindVisitor visitor) {
      visitor.visitCampaignList();
    }
  };

  /**
   * Abstract, so the compiler rejects any constant that does not supply its own dispatch.
   */
  public abstract void visit(OwnerKindVisitor visitor);

}

package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.CantCancelScheduledUpdateException;
import com.syratec.cc.interfaces.MaxStorageSizeException;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleDeletionException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.ScheduleNotFoundException;
import com.syratec.cc.interfaces.ScheduleNotQueuedException;
import com.syratec.cc.interfaces.ScheduleUpdationException;
import com.syratec.cc.interfaces.ScheduleValidationException;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.rec.RecordingNotFoundException;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.util.Pair;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

// Each public method builds its join point and runs the body through the UIClientLogger around-advice.
public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
   private static JoinPoint.StaticPart ajc$tjp_30;
   private static JoinPoint.StaticPart ajc$tjp_31;
   private static JoinPoint.StaticPart ajc$tjp_32;
   private static JoinPoint.StaticPart ajc$tjp_33;
   private static JoinPoint.StaticPart ajc$tjp_34;
   private static JoinPoint.StaticPart ajc$tjp_35;
   private static JoinPoint.StaticPart ajc$tjp_36;
   private static JoinPoint.StaticPart ajc$tjp_37;
   private static JoinPoint.StaticPart ajc$tjp_38;
   private static JoinPoint.StaticPart ajc$tjp_39;
   private static JoinPoint.StaticPart ajc$tjp_40;
   private static JoinPoint.StaticPart ajc$tjp_41;
   private static JoinPoint.StaticPart ajc$tjp_42;
   private static JoinPoint.StaticPart ajc$tjp_43;
   private static JoinPoint.StaticPart ajc$tjp_44;
   private static JoinPoint.StaticPart ajc$tjp_45;
   private static JoinPoint.StaticPart ajc$tjp_46;
   private static JoinPoint.StaticPart ajc$tjp_47;
   private static JoinPoint.StaticPart ajc$tjp_48;
   private static JoinPoint.StaticPart ajc$tjp_49;
   private static JoinPoint.StaticPart ajc$tjp_50;
   private static JoinPoint.StaticPart ajc$tjp_51;
   private static JoinPoint.StaticPart ajc$tjp_52;
   private static JoinPoint.StaticPart ajc$tjp_53;
   private static JoinPoint.StaticPart ajc$tjp_54;
   private static JoinPoint.StaticPart ajc$tjp_55;
   private static JoinPoint.StaticPart ajc$tjp_56;

   @Override
   public UploadFile createEmailUploadedFile(String attachmentName, int attachmentSize, PDEmailUploadedFileAttributes.Type type) throws CreateException, MaxStorageSizeException, ObjectAlreadyExistException, RemoteException {
      JoinPoint.StaticPart part = ajc$tjp_30;
      Object[] args = new Object[3];
      args[0] = attachmentName;
      args[1] = Conversions.intObject(attachmentSize);
      args[2] = type;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return (UploadFile) createEmailUploadedFile_aroundBody61$advice(this, attachmentName, attachmentSize, type, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public RemoteBlockFile downloadEmailUploadedFile(long uploadedFileId) throws FinderException, RemoteException, FileNotFoundException {
      JoinPoint point = Factory.makeJP(ajc$tjp_31, (Object) this, (Object) this, (Object) Conversions.longObject(uploadedFileId));
      try {
         return (RemoteBlockFile) downloadEmailUploadedFile_aroundBody63$advice(this, uploadedFileId, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeEmailUploadedFile(long uploadedFileId) throws FinderException, RemoveException, ObjectInUseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_32, (Object) this, (Object) this, (Object) Conversions.longObject(uploadedFileId));
      try {
         removeEmailUploadedFile_aroundBody65$advice(this, uploadedFileId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public int getEmailUploadedFileStorageSize() {
      JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this);
      try {
         return Conversions.intValue(getEmailUploadedFileStorageSize_aroundBody67$advice(this, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public UploadFile addRealTimeSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleValidationException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
      JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, schedule);
      try {
         return (UploadFile) addRealTimeSchedule_aroundBody69$advice(this, schedule, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void addRealtimeListUpdate(long listId, Collection<Long> crmIds, String sendReportTo) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
      JoinPoint.StaticPart part = ajc$tjp_35;
      Object[] args = new Object[3];
      args[0] = Conversions.longObject(listId);
      args[1] = crmIds;
      args[2] = sendReportTo;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         addRealtimeListUpdate_aroundBody71$advice(this, listId, crmIds, sendReportTo, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public SumAppClasses.SumSchedule addFtpSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
      JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this, schedule);
      try {
         return (SumAppClasses.SumSchedule) addFtpSchedule_aroundBody73$advice(this, schedule, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void cancelUpdate(Long scheduleId) throws RemoteException, ScheduleNotFoundException, ScheduleNotQueuedException, CantCancelScheduledUpdateException {
      JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, scheduleId);
      try {
         cancelUpdate_aroundBody75$advice(this, scheduleId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void cancelUpdates(ObjectType objectType, Long objectId) throws RemoteException, CantCancelScheduledUpdateException {
      JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, objectType, objectId);
      try {
         cancelUpdates_aroundBody77$advice(this, objectType, objectId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeSchedule(Long scheduleId) throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleDeletionException {
      JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, scheduleId);
      try {
         removeSchedule_aroundBody79$advice(this, scheduleId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void updateSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleUpdationException, ScheduleInvalidCrmFieldException {
      JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this, schedule);
      try {
         updateSchedule_aroundBody81$advice(this, schedule, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public Collection<SumAppClasses.SumSchedule> getSumSchedules() {
      JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this);
      try {
         return (Collection) getSumSchedules_aroundBody83$advice(this, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public Collection<CallbackValue> getCallbacks(Long userId) throws FinderException {
      JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this, userId);
      try {
         return (Collection) getCallbacks_aroundBody85$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public long getCallbacksCount(Long userId) {
      JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, userId);
      try {
         return Conversions.longValue(getCallbacksCount_aroundBody87$advice(this, userId, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void moveCallback(CallbackValue callback, Long userIdFrom, Long userIdTo) throws FinderException, RemoveException, CreateException {
      JoinPoint.StaticPart part = ajc$tjp_44;
      Object[] args = new Object[3];
      args[0] = callback;
      args[1] = userIdFrom;
      args[2] = userIdTo;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         moveCallback_aroundBody89$advice(this, callback, userIdFrom, userIdTo, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeCallback(CallbackValue callback, Long userId) throws RemoveException {
      JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this, callback, userId);
      try {
         removeCallback_aroundBody91$advice(this, callback, userId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public List<RecordingValue> getCallRecordings(Address address, Selector<RecordingField> selector, boolean showUploaded) throws DatabaseException {
      JoinPoint.StaticPart part = ajc$tjp_46;
      Object[] args = new Object[3];
      args[0] = address;
      args[1] = selector;
      args[2] = Conversions.booleanObject(showUploaded);
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return (List) getCallRecordings_aroundBody93$advice(this, address, selector, showUploaded, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public long getCallRecordingCount(Address address, boolean showUploaded) throws DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_47, this, this, address, Conversions.booleanObject(showUploaded));
      try {
         return Conversions.longValue(getCallRecordingCount_aroundBody95$advice(this, address, showUploaded, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public RemoteBlockFile getRecording(Long recId) throws RemoteException, FinderException, FileNotFoundException, DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, recId);
      try {
         return (RemoteBlockFile) getRecording_aroundBody97$advice(this, recId, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeCallRecording(long recordingId) throws RecordingNotFoundException, DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_49, (Object) this, (Object) this, (Object) Conversions.longObject(recordingId));
      try {
         removeCallRecording_aroundBody99$advice(this, recordingId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public List<VoicemailValue> getVoicemails(Address recipient, EnumSet<VMStatus> states, Selector<VoicemailField> selector) throws DatabaseException {
      JoinPoint.StaticPart part = ajc$tjp_50;
      Object[] args = new Object[3];
      args[0] = recipient;
      args[1] = states;
      args[2] = selector;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return (List) getVoicemails_aroundBody101$advice(this, recipient, states, selector, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public Pair<Integer, Integer> getVoicemailCount(Address recipient, EnumSet<VMStatus> states) throws DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this, recipient, states);
      try {
         return (Pair) getVoicemailCount_aroundBody103$advice(this, recipient, states, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public boolean changeSkillVoicemailState(long skillId, Map<Long, VMStatus> skillVoicemailIds, VMStatus newState) throws VoicemailException, DatabaseException {
      JoinPoint.StaticPart part = ajc$tjp_52;
      Object[] args = new Object[3];
      args[0] = Conversions.longObject(skillId);
      args[1] = skillVoicemailIds;
      args[2] = newState;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return Conversions.booleanValue(changeSkillVoicemailState_aroundBody105$advice(this, skillId, skillVoicemailIds, newState, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void transferVoicemail(long voicemailId, Long fromSkillId, Long fromUserId, Address recipient) throws VoicemailNotFoundException, DatabaseException, VoicemailException {
      JoinPoint.StaticPart part = ajc$tjp_53;
      Object[] args = new Object[4];
      args[0] = Conversions.longObject(voicemailId);
      args[1] = fromSkillId;
      args[2] = fromUserId;
      args[3] = recipient;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         transferVoicemail_aroundBody107$advice(this, voicemailId, fromSkillId, fromUserId, recipient, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removePersonalVoicemail(long voicemailId, long originatorId) throws VoicemailNotFoundException, DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, Conversions.longObject(voicemailId), Conversions.longObject(originatorId));
      try {
         removePersonalVoicemail_aroundBody109$advice(this, voicemailId, originatorId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public UserValue getLoggedInUserValue() {
      JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this);
      try {
         return (UserValue) getLoggedInUserValue_aroundBody111$advice(this, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public UserValue createUser(String username) throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException, RemoteException {
      JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this, username);
      try {
         return (UserValue) createUser_aroundBody113$advice(this, username, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }
}

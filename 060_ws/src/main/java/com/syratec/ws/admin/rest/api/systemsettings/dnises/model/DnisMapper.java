/*
 * Converts master/backup DNIS domain values into RDnis REST models. toRest captures the admin
 * session and URI service and returns a mapper function. For each item, that function takes the
 * name from the master DNIS, derives an owner type from the item and, if there is one, runs a
 * visitor. The visitor picks the campaign or user id, resolves its display name through the
 * session and builds a URI reference to it. The description is always null.
 */
package com.syratec.ws.admin.rest.api.systemsettings.dnises.model;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.objects.ObjectType;
import com.syratec.helper.SerializableBiFunction;
import com.syratec.helper.VisitorResult;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.junit.connect.Tested;
import com.syratec.ws.admin.rest.common.api.model.UriReference;
import com.syratec.ws.admin.rest.common.services.ResourceId;
import com.syratec.ws.admin.rest.common.services.UriService;
import com.syratec.ws.admin.rest.common.services.VccHelperFunc;
import com.syratec.ws.admin.rest.resources.crud.domain.KeyMapper;
import com.syratec.ws.admin.rest.resources.crud.domain.ModelMapper;

import java.util.Optional;

@Tested
public class DnisMapper {

    /**
     * Only static factories are exposed, so no instances are created.
     */
    private DnisMapper()
    {}

    public static ModelMapper<RDnis, MasterBackupDNISValue> toRest(CCExtendedAdminSession adminSession, UriService uriService) {
        // Binds the session into a serializable name lookup, so the visitor resolves names without
        // holding the session directly.
        final SerializableBiFunction<ObjectType, Long, String> nameByIdFunc = (objectType, id) -> VccHelperFunc.getNameById(objectType, id, adminSession);
        return domainItem -> {
            DNISValue masterDnis = domainItem.getMasterDNIS();
            Optional<RDnisOwnerType> restOwnerType = RDnisOwnerType.fromDomainValue(domainItem);
            // With no owner type the owner reference stays null, and ownerType below is null too.
            UriReference owner = restOwnerType.map(ownerType ->
                OwnerReferenceVisitor.getOwnerReferenceFor(ownerType, domainItem, nameByIdFunc, uriService))
                .orElse(null);
            return RDnis.builder()
                    .id(KeyMapper.longKeyMapper().toRestId(domainItem.getId()))
                    .name(masterDnis.getName())
                    .description(null)
                    .owner(owner)
                    .ownerType(restOwnerType.orElse(null)).build();
        };
    }

    /**
     * Implements the owner-type visitor: whichever visit method the owner type dispatches to
     * stores its reference with setResult, and getOwnerReferenceFor reads it back.
     */
    private static class OwnerReferenceVisitor  extends VisitorResult<UriReference> implements RDnisOwnerTypeVisitor {
        private final MasterBackupDNISValue domainItem;
        private final SerializableBiFunction<ObjectType, Long, String> nameByIdFunc;
        private final UriService uriService;

        /**
         * Campaign owner: resolves the name for the item's campaign id under ObjectType.CAMPAIGN
         * and links to the CAMPAIGN resource.
         */
        @Override public void visitCampaign(RDnisOwnerType type) {
            Long campaignId = domainItem.getCampaignId();
            String campaignName = nameByIdFunc.apply(ObjectType.CAMPAIGN, campaignId);
            UriReference refToCampaign = uriService.getRefTo(ResourceId.CAMPAIGN, campaignId, campaignName);
            setResult(refToCampaign);
        }

        /**
         * User owner: the same steps as the campaign case, using the user id, ObjectType.USER and
         * the USERS resource.
         */
        @Override public void visitUser(RDnisOwnerType type) {
            Long userId = domainItem.getUserId();
            String userName = nameByIdFunc.apply(ObjectType.USER, userId);
            UriReference refToUser = uriService.getRefTo(ResourceId.USERS, userId, userName);
            setResult(refToUser);
        }

        private static UriReference getOwnerReferenceFor(RDnisOwnerType ownerType, MasterBackupDNISValue domainItem, SerializableBiFunction<ObjectType, Long, String> nameByIdFunc, UriService uriService) {
            // A fresh visitor is made per call, so results from different items never mix.
            OwnerReferenceVisitor visitor = new OwnerReferenceVisitor(domainItem, nameByIdFunc, uriService);
            ownerType.accept(visitor);
            return visitor.getResult();
        }

        public OwnerReferenceVisitor(MasterBackupDNISValue domainItem, SerializableBiFunction<ObjectType, Long, String> nameByIdFunc, UriService uriService) {
            this.domainItem = domainItem;
            this.nameByIdFunc = nameByIdFunc;
            this.uriService = uriService;
        }
    }
}

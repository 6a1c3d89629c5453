/*
 * Turns each IVR script module into a runnable executor by double dispatch. createExecutor calls
 * module.accept(this), the module calls back the matching visit overload, and that overload builds
 * an executor and stores it with setResult; createExecutor then reads it back with getResult. Most
 * executors get only the module and the owning IvrExecutor. Query modules also get the shared auth
 * service, HTTP client loaner and log presenter, plus a per-module placeholder resolver that fills
 * internal service URLs from the owner and OAuth2 token response properties from the auth service.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.helper.VisitorResult;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.AnswerMachine;
import com.syratec.ivr.modules.CRMUpdate;
import com.syratec.ivr.modules.CampaignTransfer;
import com.syratec.ivr.modules.Case;
import com.syratec.ivr.modules.Conference;
import com.syratec.ivr.modules.ExtensionTransfer;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.Hangup;
import com.syratec.ivr.modules.IfElse;
import com.syratec.ivr.modules.IncomingCall;
import com.syratec.ivr.modules.Input;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.IvaTransfer;
import com.syratec.ivr.modules.Language;
import com.syratec.ivr.modules.LookupCRMRecord;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.Query;
import com.syratec.ivr.modules.Recording;
import com.syratec.ivr.modules.SetDNC;
import com.syratec.ivr.modules.SetVariable;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.StartOnHangup;
import com.syratec.ivr.modules.SystemInfo;
import com.syratec.ivr.modules.SystemUpdate;
import com.syratec.ivr.modules.ThirdPartyTransfer;
import com.syratec.ivr.modules.VoiceMailTransfer;
import com.syratec.ivr.modules.data.query.F9InternalServiceUrlType;
import com.syratec.ivr.modules.data.query.F9InternalServiceUrlTypeVisitor;
import com.syratec.ivr.modules.data.query.OAuth2TokenResponseProp;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

public class ModuleExecutorFactoryImpl extends VisitorResult<ModuleExecutorBase> implements ModuleVisitor, ModuleExecutorFactory {

    /**
     * Handed to every executor built here and read by the placeholder resolver for the rule engine
     * and NLP URLs.
     */
    private final IvrExecutor owner;
    /**
     * One presenter instance, shared by every Query executor this factory creates.
     */
    private final DefaultQueryRequestPresenter queryToLogPresenter;
    private final ApiHttpClientLoaner httpClientLoaner;
    /**
     * Built once per factory, so every Query executor and placeholder resolver uses the same auth
     * service and the same auth profiles.
     */
    private final QueryModuleAuthService authService;

    /**
     * Constructor: gets owner instance (IvrExecutor).
     *
     * @param params parameters object
     */
    public ModuleExecutorFactoryImpl(@NonNull Params params) {
        // Lombok's @NonNull on the parameter throws NullPointerException for a null params, and
        // the Params builder rejects null fields, so none of these getters return null.
        this.owner = params.getOwner();
        // The presenter is created here rather than passed in through Params.
        this.queryToLogPresenter = DefaultQueryRequestPresenter.create();
        this.httpClientLoaner = params.getHttpClientLoaner();
        // The auth profiles are read from the cache once, at construction.
        this.authService = QueryModuleAuthServiceImpl.create(
                params.getMediator(),
                params.getCache().getAuthProfiles());
    }

    @Override
    public void visit(AgentTransfer module) {
        setResult(new AgentTransferExecutor(module, owner));
    }

    @Override
    public void visit(AnswerMachine module) {
        setResult(new AnswerMachineExecutor(module, owner));
    }

    @Override
    public void visit(Case module) {
        setResult(new CaseExecutor(module, owner));
    }

    @Override
    public void visit(CRMUpdate module) {
        setResult(new CRMUpdateExecutor(module, owner));
    }

    @Override
    public void visit(ExtensionTransfer module) {
        setResult(new ExtensionTransferExecutor(module, owner));
    }

    @Override
    public void visit(ForeignScript module) {
        setResult(new ForeignScriptExecutor(module, owner));
    }

    @Override
    public void visit(GetDigits module) {
        setResult(new GetDigitsExecutor(module, owner));
    }

    @Override
    public void visit(Hangup module) {
        setResult(new HangupExecutor(module, owner));
    }

    @Override
    public void visit(IfElse module) {
        setResult(new IfElseExecutor(module, owner));
    }

    @Override
    public void visit(IncomingCall module) {
        setResult(new IncomingCallExecutor(module, owner));
    }

    @Override
    public void visit(Iterator module) {
        setResult(new IteratorModuleExecutor(module, owner));
    }

    @Override
    public void visit(IvaTransfer module) {
        setResult(new IvaTransferExecutor(module, owner));
    }

    @Override
    public void visit(LookupCRMRecord module) {
        setResult(new LookupCRMRecordExecutor(module, owner));
    }

    @Override
    public void visit(Play module) {
        setResult(new PlayExecutor(module, owner));
    }

    /**
     * Unlike the other modules, a Query gets its dependencies through a builder.
     */
    @Override
    public void visit(Query module) {
        setResult(
                new QueryExecutorStub(QueryExecutorStub.Params.builder()
                        .query(module)
                        .authService(authService)
                        .httpClientLoaner(httpClientLoaner)
                        .owner(owner)
                        .placeholderResolver(new QueryPlaceholderResolver(module, authService))
                        .queryToLogPresenter(queryToLogPresenter)
                        .build()));
    }

    @Override
    public void visit(SetDNC module) {
        setResult(new SetDNCExecutor(module, owner));
    }

    @Override
    public void visit(SetVariable module) {
        setResult(new SetVariableExecutor(module, owner));
    }

    @Override
    public void visit(SkillTransfer module) {
        setResult(new SkillTransferExecutor(module, owner));
    }

    @Override
    public void visit(StartOnHangup module) {
        setResult(new StartOnHangupExecutor(module, owner));
    }

    @Override
    public void visit(ThirdPartyTransfer module) {
        setResult(new ThirdPartyTransferExecutor(module, owner));
    }

    @Override
    public void visit(VoiceMailTransfer module) {
        setResult(new VMTransferExecutor(module, owner));
    }

    @Override
    public void visit(Input module) {
        setResult(new InputExecutor(module, owner));
    }

    @Override
    public void visit(Menu module) {
        setResult(new MenuExecutor(module, owner));
    }

    @Override
    public void visit(Recording module) {
        setResult(new RecordingExecutorStub(module, owner));
    }

    @Override
    public void visit(Conference module) {
        setResult(new ConferenceExecutorStub(module, owner));
    }

    @Override
    public void visit(SystemInfo module) {
        setResult(new SystemInfoExecutorStub(module, owner));
    }

    @Override
    public void visit(SystemUpdate module) {
        setResult(new SystemUpdateExecutor(module, owner));
    }

    @Override
    public void visit(CampaignTransfer module) {
        setResult(new CampaignTransferExecutor(module, owner));
    }

    @Override
    public void visit(Language module) {
        setResult(new LanguageExecutor(module, owner));
    }

    /**
     * The visit overload called from accept writes the result into state inherited from
     * VisitorResult, and getResult reads it afterwards. Synchronizing keeps another thread from
     * replacing that result between the two calls.
     */
    @Override
    public synchronized ModuleExecutorBase createExecutor(Module module) {
        module.accept(this);
        return getResult();
    }

    /**
     * This is a non-static inner class, so it can reach the factory's owner for the service URLs.
     */
    private class QueryPlaceholderResolver implements QueryRequestParams.PlaceholderResolver {
        private final Query module;
        private final QueryModuleAuthService authService;

        private QueryPlaceholderResolver(Query module, QueryModuleAuthService authService) {
            this.module = module;
            this.authService = authService;
        }

        @Override
        public String resolve(final F9InternalServiceUrlType type) {
            // The holder starts as an empty string, which is what this method returns if accept
            // invokes neither visitor method.
            final AtomicReference<String> resultHolder = new AtomicReference<>("");

            // The URL type dispatches to exactly one of these callbacks. Each callback asks the
            // owner for the matching service URL and stores it in the holder.
            type.accept(new F9InternalServiceUrlTypeVisitor() {
                @Override
                public void visitRuleEngine() {
                    resultHolder.set(owner.getF9RuleEngineUrl());
                }

                @Override
                public void visitNlp() {
                    resultHolder.set(owner.getF9NlpUrl());
                }
            });
            return resultHolder.get();
        }

        @Override
        public String resolve(OAuth2TokenResponseProp prop, QueryModuleAuthService.QueryContext context) {
            // A module with no auth profile holder has no auth profile, so every token property
            // resolves to an empty string and the auth service is never called.
            boolean isAuthProfileEnabled = module.getData().authProfileHolder != null;
            if (!isAuthProfileEnabled) {
                return "";
            }

            try {
                // This fetches the token response properties for this module's data within the
                // current query context. The requested property is then looked up by its response
                // property name.
                Map<String, String> oauth2Props = authService.getAuthTokenResponseProps(module.getData(), context);
                String propValue = oauth2Props.get(prop.getResponsePropertyName());
                // A missing property is only logged, not treated as an error. For example, if the
                // map holds just an access token and the requested property is something else, get
                // returns null, the warning is logged, and firstNonNull turns the null into an
                // empty string.
                if (propValue == null) {
                    context.getLogger()
                            .warn("OAuth2 token response does NOT contain '" + prop.getResponsePropertyName() + "' property.");
                }
                return MoreObjects.firstNonNull(propValue, "");
            } catch (Exception e) {
                context.getLogger().warn("Failed to retrieve Auth Token Response props", e);
                return "";
            }

        }
    }

    @Value
    @Builder
    public static class Params {

        @NonNull
        IvrExecutor owner;

        @NonNull
        AuthMediator mediator;

        @NonNull
        CCObjectsCache cache;

        @NonNull
        ApiHttpClientLoaner httpClientLoaner;
    }
}

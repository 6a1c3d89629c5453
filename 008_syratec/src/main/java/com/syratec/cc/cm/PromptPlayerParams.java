package com.syratec.cc.cm;

/**
 * Prompt Player parameters
 */
public class PromptPlayerParams extends PlayerParams
{
    /**
     * Constructs required Prompt player parameters.
     * 
     * @param promptId user prompt/media id
     * @param promptFile user prompt/media file name
     * @param promptTime user prompt/media duration. Can be null.
     * @param playTimeout pause timeout
     * @param resThres resource threshold
     */
    public PromptPlayerParams(Long promptId, String promptFile, Long promptTime, long playTimeout, float resThres)
    {
        super(PlayerParams.Type.PROMPT, promptId, promptFile, promptTime, playTimeout, resThres);
    }
}

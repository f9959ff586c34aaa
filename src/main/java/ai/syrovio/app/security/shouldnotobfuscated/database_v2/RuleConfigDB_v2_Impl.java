package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

/** Room database implementation of RuleConfigDB_v2; its table and schema are RuleEntityDB's. */
final public class RuleConfigDB_v2_Impl extends RuleConfigDB_v2 {
    /**
     * Volatile so that the double-checked locking in ruleDAO_v2() hands other threads a fully
     * built DAO.
     */
    private volatile RuleConfigDaoV2 _ruleDAOV2;

    @Override
    public RuleConfigDaoV2 ruleDAO_v2() {
        if (_ruleDAOV2 != null) {
            return _ruleDAOV2;
        } else {
            synchronized (this) {
                if (_ruleDAOV2 == null) {
                    _ruleDAOV2 = new RuleEntityDaoImpl(this);
                }
                return _ruleDAOV2;
            }
        }
    }
}

package org.garmetra.sdaqs;

public final class R {
    private R() {
    }

    public static final class array {
        public static int bank_account_type_options = 2130903040;
        public static int contribution_amount_options = 2130903041;
        public static int loan_duration_options = 2130903042;
        public static int loan_gender_options = 2130903043;
        public static int loan_marital_options = 2130903044;
        public static int loan_member_options = 2130903045;
        public static int loan_occupation_options = 2130903046;
        public static int loan_purpose_options = 2130903047;
        public static int membership_frequencies = 2130903048;

        private array() {
        }
    }

    public static final class color {
        public static int sda_blue = 2131099736;
        public static int sda_blue_soft = 2131099737;
        public static int sda_border = 2131099738;
        public static int sda_card = 2131099739;
        public static int sda_gold = 2131099740;
        public static int sda_gold_soft = 2131099741;
        public static int sda_green = 2131099742;
        public static int sda_green_dark = 2131099743;
        public static int sda_green_soft = 2131099744;
        public static int sda_mint = 2131099745;
        public static int sda_mint_soft = 2131099746;
        public static int sda_muted = 2131099747;
        public static int sda_nav_dark = 2131099748;
        public static int sda_on_dark_muted = 2131099749;
        public static int sda_red = 2131099750;
        public static int sda_red_soft = 2131099751;
        public static int sda_scrim = 2131099752;
        public static int sda_surface = 2131099753;
        public static int sda_text = 2131099754;
        public static int sda_wallet_dark = 2131099755;
        public static int sda_wallet_mid = 2131099756;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_sda_apply = 2131230835;
        public static int ic_sda_bell = 2131230836;
        public static int ic_sda_download = 2131230837;
        public static int ic_sda_history = 2131230838;
        public static int ic_sda_home = 2131230839;
        public static int ic_sda_loans = 2131230840;
        public static int ic_sda_member_add = 2131230841;
        public static int ic_sda_menu = 2131230842;
        public static int ic_sda_pay = 2131230843;
        public static int ic_sda_profile = 2131230844;
        public static int ic_sda_share = 2131230845;
        public static int ic_sda_support = 2131230846;
        public static int ic_sda_web = 2131230847;
        public static int sda_action_tile = 2131230871;
        public static int sda_alert_panel = 2131230872;
        public static int sda_bottom_bar = 2131230873;
        public static int sda_bottom_item = 2131230874;
        public static int sda_bottom_item_selected = 2131230875;
        public static int sda_card = 2131230876;
        public static int sda_chip = 2131230877;
        public static int sda_chip_selected = 2131230878;
        public static int sda_drawer_panel = 2131230879;
        public static int sda_header_icon_button = 2131230880;
        public static int sda_hero_panel = 2131230881;
        public static int sda_info_panel = 2131230882;
        public static int sda_input = 2131230883;
        public static int sda_logo = 2131230884;
        public static int sda_metric_tile = 2131230885;
        public static int sda_primary_button = 2131230886;
        public static int sda_secondary_button = 2131230887;
        public static int sda_segment_selected = 2131230888;
        public static int sda_segment_unselected = 2131230889;
        public static int sda_sheet_panel = 2131230890;
        public static int sda_stat_tile = 2131230891;
        public static int sda_status_badge = 2131230892;
        public static int sda_top_panel = 2131230893;
        public static int sda_wallet_panel = 2131230894;

        private drawable() {
        }
    }

    public static final class id {
        public static int aadhaarCopyButton = 2131296262;
        public static int aadhaarCopyText = 2131296263;
        public static int applyPanel = 2131296325;
        public static int authModeSelector = 2131296327;
        public static int authPanel = 2131296328;
        public static int bankBranchInput = 2131296330;
        public static int bankHolderInput = 2131296331;
        public static int bankIfscInput = 2131296332;
        public static int bankNameInput = 2131296333;
        public static int bankNumberInput = 2131296334;
        public static int bankTypeInput = 2131296335;
        public static int bottomApplyButton = 2131296340;
        public static int bottomHomeButton = 2131296341;
        public static int bottomLoansButton = 2131296342;
        public static int bottomNav = 2131296343;
        public static int bottomPayButton = 2131296344;
        public static int bottomProfileButton = 2131296345;
        public static int dashboardPanel = 2131296363;
        public static int declarationInput = 2131296364;
        public static int downloadLoanHistoryButton = 2131296371;
        public static int downloadPaymentHistoryButton = 2131296372;
        public static int enableRemindersButton = 2131296375;
        public static int guarantorAddressInput = 2131296388;
        public static int guarantorLookupButton = 2131296389;
        public static int guarantorLookupStatusText = 2131296390;
        public static int guarantorMemberInput = 2131296391;
        public static int guarantorMobileInput = 2131296392;
        public static int guarantorNameInput = 2131296393;
        public static int guarantorRuleText = 2131296394;
        public static int guarantorThreeAddressInput = 2131296395;
        public static int guarantorThreeLabel = 2131296396;
        public static int guarantorThreeMobileInput = 2131296397;
        public static int guarantorThreeNameInput = 2131296398;
        public static int guarantorTwoAddressInput = 2131296399;
        public static int guarantorTwoMobileInput = 2131296400;
        public static int guarantorTwoNameInput = 2131296401;
        public static int homeAmount100Button = 2131296406;
        public static int homeAmount500Button = 2131296407;
        public static int homeAmount50Button = 2131296408;
        public static int homeApplyLoanButton = 2131296409;
        public static int homeContributionAmountInput = 2131296411;
        public static int homeCreateMemberButton = 2131296412;
        public static int homeDownloadLoansButton = 2131296413;
        public static int homeDownloadPaymentsButton = 2131296414;
        public static int homeDueText = 2131296415;
        public static int homeGreetingText = 2131296416;
        public static int homeHeroAmountText = 2131296417;
        public static int homeHeroMetaText = 2131296418;
        public static int homeLoanRepayButton = 2131296419;
        public static int homeLoanStatusText = 2131296420;
        public static int homeLoanText = 2131296421;
        public static int homePanel = 2131296422;
        public static int homePayButton = 2131296423;
        public static int homePaymentPolicyButton = 2131296424;
        public static int homePaymentStatusText = 2131296425;
        public static int homePhonePeButton = 2131296426;
        public static int homePrivacyPolicyButton = 2131296427;
        public static int homeRecentPaymentsText = 2131296428;
        public static int homeRefundPolicyButton = 2131296429;
        public static int homeScoreInfoText = 2131296430;
        public static int homeScoreTermsButton = 2131296431;
        public static int homeScoreText = 2131296432;
        public static int homeShareButton = 2131296433;
        public static int homeSupportButton = 2131296434;
        public static int incomeProofButton = 2131296441;
        public static int incomeProofText = 2131296442;
        public static int loadingOverlay = 2131296452;
        public static int loadingText = 2131296453;
        public static int loanAadhaarInput = 2131296454;
        public static int loanAddressInput = 2131296455;
        public static int loanAgeInput = 2131296456;
        public static int loanAmountInput = 2131296457;
        public static int loanApplicantNameInput = 2131296458;
        public static int loanApplyLockText = 2131296459;
        public static int loanCalculatedInstallmentText = 2131296460;
        public static int loanCityInput = 2131296461;
        public static int loanDistrictInput = 2131296462;
        public static int loanDurationInput = 2131296463;
        public static int loanExpectedRepaymentInput = 2131296464;
        public static int loanFatherNameInput = 2131296465;
        public static int loanGenderInput = 2131296466;
        public static int loanHistoryText = 2131296467;
        public static int loanLetterButton = 2131296468;
        public static int loanLetterText = 2131296469;
        public static int loanMaritalStatusInput = 2131296470;
        public static int loanMemberIdInput = 2131296471;
        public static int loanMemberStatusInput = 2131296472;
        public static int loanMobileInput = 2131296473;
        public static int loanMonthlyIncomeInput = 2131296474;
        public static int loanOccupationInput = 2131296475;
        public static int loanPanInput = 2131296476;
        public static int loanPurposeInput = 2131296477;
        public static int loanPurposeTypeInput = 2131296478;
        public static int loanRepayPaymentPolicyButton = 2131296479;
        public static int loanRepayPhonePeButton = 2131296480;
        public static int loanRepayPrivacyPolicyButton = 2131296481;
        public static int loanRepayRazorpayButton = 2131296482;
        public static int loanRepayRefundPolicyButton = 2131296483;
        public static int loanRepaymentAmountInput = 2131296484;
        public static int loanRepaymentPanel = 2131296485;
        public static int loanRepaymentStartInput = 2131296486;
        public static int loanSubmitButton = 2131296487;
        public static int loanSummaryText = 2131296488;
        public static int loanWhatsappInput = 2131296489;
        public static int loansPanel = 2131296490;
        public static int loginButton = 2131296491;
        public static int loginPanel = 2131296492;
        public static int logoImage = 2131296493;
        public static int logoutButton = 2131296495;
        public static int masjidAddressInput = 2131296496;
        public static int masjidContactInput = 2131296497;
        public static int masjidLetterButton = 2131296498;
        public static int masjidLetterText = 2131296499;
        public static int masjidMapInput = 2131296500;
        public static int masjidNameInput = 2131296501;
        public static int memberAmount10000Button = 2131296504;
        public static int memberAmount1000Button = 2131296505;
        public static int memberAmount100Button = 2131296506;
        public static int memberAmount5000Button = 2131296507;
        public static int memberAmount500Button = 2131296508;
        public static int memberAmount50Button = 2131296509;
        public static int memberCreateButton = 2131296510;
        public static int memberCreatePanel = 2131296511;
        public static int memberCreateResultText = 2131296512;
        public static int memberText = 2131296513;
        public static int membershipPanel = 2131296514;
        public static int membershipPaymentPolicyButton = 2131296515;
        public static int membershipPrivacyPolicyButton = 2131296516;
        public static int membershipRefundPolicyButton = 2131296517;
        public static int menuButton = 2131296518;
        public static int newMemberContributionAmountInput = 2131296524;
        public static int newMemberDistrictInput = 2131296525;
        public static int newMemberEmailInput = 2131296526;
        public static int newMemberFrequencyInput = 2131296527;
        public static int newMemberMobileInput = 2131296528;
        public static int newMemberNameInput = 2131296529;
        public static int newMemberPasswordInput = 2131296530;
        public static int panCardButton = 2131296538;
        public static int panCardText = 2131296539;
        public static int passwordInput = 2131296541;
        public static int payButton = 2131296542;
        public static int paymentAmountInput = 2131296543;
        public static int paymentAmountSpinner = 2131296544;
        public static int paymentHistoryList = 2131296545;
        public static int paymentHistoryText = 2131296546;
        public static int paymentSummaryText = 2131296547;
        public static int phonePeButton = 2131296548;
        public static int photoButton = 2131296549;
        public static int photoText = 2131296550;
        public static int profileAddressInput = 2131296552;
        public static int profileCityInput = 2131296553;
        public static int profileContributionAmountInput = 2131296554;
        public static int profileDetailsText = 2131296555;
        public static int profileDistrictInput = 2131296556;
        public static int profileFrequencyInput = 2131296557;
        public static int profileMobileInput = 2131296558;
        public static int profileNameInput = 2131296559;
        public static int profilePanel = 2131296560;
        public static int profileSaveButton = 2131296561;
        public static int profileWhatsappInput = 2131296562;
        public static int refreshButton = 2131296567;
        public static int registerButton = 2131296568;
        public static int registerDistrictInput = 2131296569;
        public static int registerEmailInput = 2131296570;
        public static int registerFrequencyInput = 2131296571;
        public static int registerMobileInput = 2131296572;
        public static int registerNameInput = 2131296573;
        public static int registerPanel = 2131296574;
        public static int registerPasswordInput = 2131296575;
        public static int reminderStatusText = 2131296576;
        public static int rootScroll = 2131296580;
        public static int scoreTermsPanel = 2131296587;
        public static int showLoginButton = 2131296607;
        public static int showRegisterButton = 2131296608;
        public static int sideApplyButton = 2131296610;
        public static int sideHomeButton = 2131296611;
        public static int sideLoansButton = 2131296612;
        public static int sideLogoutButton = 2131296613;
        public static int sideMemberCreateButton = 2131296614;
        public static int sideMemberText = 2131296615;
        public static int sideMenuBackdrop = 2131296616;
        public static int sideMenuPanel = 2131296617;
        public static int sidePaymentsButton = 2131296618;
        public static int sidePrivacyPolicyButton = 2131296619;
        public static int sideProfileButton = 2131296620;
        public static int sideRefreshButton = 2131296621;
        public static int sideRefundPolicyButton = 2131296622;
        public static int sideScoreTermsButton = 2131296623;
        public static int sideScoreText = 2131296624;
        public static int sideShareButton = 2131296625;
        public static int sideSupportButton = 2131296626;
        public static int sideTermsButton = 2131296627;
        public static int statusText = 2131296636;
        public static int summaryText = 2131296640;
        public static int supportCallButton = 2131296641;
        public static int supportChatButton = 2131296642;
        public static int supportDetailsText = 2131296643;
        public static int supportEmailButton = 2131296644;
        public static int supportJoiningButton = 2131296645;
        public static int supportPanel = 2131296646;
        public static int supportPrivacyPolicyButton = 2131296647;
        public static int supportRefundPolicyButton = 2131296648;
        public static int supportSdaWebsiteButton = 2131296649;
        public static int supportTermsButton = 2131296650;
        public static int supportWebsiteButton = 2131296651;
        public static int tabApplyButton = 2131296652;
        public static int tabHomeButton = 2131296653;
        public static int tabLoansButton = 2131296654;
        public static int tabMembershipButton = 2131296655;
        public static int tabProfileButton = 2131296657;
        public static int title = 2131296678;
        public static int usernameInput = 2131296689;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int razorpay_key_id = 2131623992;
        public static int sdaqs_base_url = 2131623993;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820544;
        public static int network_security_config = 2131820546;

        private xml() {
        }
    }
}
